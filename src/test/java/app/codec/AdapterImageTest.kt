/*
 * Robolectric test of how Adapter.processImage turns a captured frame into an encoded packet.
 * Native graphics mode lets BitmapFactory really decode the output. YUV frames are cropped,
 * compressed and tagged with rotation. JPEG frames either pass through unchanged or, under
 * IncorrectJpegMetadataQuirk, lose the bytes before the image data.
 */
package app.codec

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.util.Size
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import camera.ImageFrame
import camera.ImageFrame.Plane
import camerautil.ExifData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pipeline.PacketInput
import processing.Packet
import support.Holder
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdapterImageTest {
    @Test
    fun processImage() {
        val b = { n: Int -> ByteBuffer.wrap(ByteArray(n) { 100 }) }
        val jf = { d: ByteArray -> ImageFrame(arrayOf(Plane(ByteBuffer.wrap(d), 0, 1))) }
        // Runs one frame through the adapter with size 8x8, crop Rect(2, 2, 6, 8) and rotation 90,
        // and in finally checks that the frame was closed even when processing throws.
        val run = { a: Adapter, f: ImageFrame, fmt: Int, x: ExifData? ->
            try {
                a.processImage(PacketInput(Packet(f, x, fmt, Size(8, 8), Rect(2, 2, 6, 8), 90, Matrix(), null), 90)) as Packet
            } finally { assertTrue(f.closed) }
        }
        val plain = Adapter(0, Holder(null)); val q = Adapter(0, Holder(IncorrectJpegMetadataQuirk()))
        val y = run(plain, ImageFrame(arrayOf(Plane(b(64), 8, 1), Plane(b(16), 4, 1), Plane(b(16), 4, 1))), ImageFormat.YUV_420_888, null)
        val j = y.data as ByteArray; val m = FloatArray(9); y.transform.getValues(m)
        // The 4 by 6 crop becomes the whole output, so the transform shifts by minus the crop
        // origin, giving -2 on both axes.
        assertEquals(listOf(ImageFormat.JPEG, Size(4, 6), Rect(0, 0, 4, 6), -1, -40, -2f, -2f), listOf(y.format, y.size, y.cropRect, j[0].toInt(), j[1].toInt(), m[2], m[5]))
        BitmapFactory.decodeByteArray(j, 0, j.size).run { assertEquals(4 to 6, width to height) }
        // Orientation 6 is the EXIF value for a 90 degree rotation, matching the rotation passed
        // in.
        assertEquals(6, y.exif!!.reader.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        val g = byteArrayOf(1, 2, 3) + j
        assertArrayEquals(g, run(plain, jf(g), ImageFormat.JPEG, y.exif).data as ByteArray)
        // With the quirk, the three leading bytes are stripped and the JPEG_R format is kept,
        // while the plain adapter above returns them untouched.
        run(q, jf(g), ImageFormat.JPEG_R, y.exif).run { assertArrayEquals(j, data as ByteArray); assertEquals(ImageFormat.JPEG_R, format) }
        val bad = byteArrayOf(1, 2, 3, -1)
        assertArrayEquals(bad, run(q, jf(bad), ImageFormat.JPEG, y.exif).data as ByteArray)
        assertThrows(IllegalArgumentException::class.java) { run(q, jf(j), 1, y.exif) }
    }
}
