package camerautil

import android.graphics.RectF
import exif.ExifReader

class ExifData(val reader: ExifReader)

object Transforms {
    /** The normalized rectangle that transforms are relative to. */
    @JvmField
    val referenceRect = RectF(-1f, -1f, 1f, 1f)
}
