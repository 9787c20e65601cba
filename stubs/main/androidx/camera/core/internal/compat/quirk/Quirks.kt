// Stand-ins for CameraX's JPEG quirks: IncorrectJpegMetadataQuirk (data before the start-of-image marker) and
// LargeJpegImageQuirk (JPEGs with trailing bytes on the models in [LargeJpegImageQuirk.a]).
package androidx.camera.core.internal.compat.quirk

import android.os.Build
import androidx.camera.core.impl.x0_2

class IncorrectJpegMetadataQuirk : x0_2

/**
 * Its model set starts empty; CameraX's quirk ships a fixed list.
 */
class LargeJpegImageQuirk : x0_2 {
    companion object {
        /** Models, in upper case, whose JPEGs carry trailing bytes. */
        @JvmField
        val a: MutableSet<String> = HashSet()

        /** Whether this is a Vivo device among those models. */
        @JvmStatic
        fun e() = "vivo".equals(Build.BRAND, ignoreCase = true) && a.contains(Build.MODEL.uppercase())
    }
}
