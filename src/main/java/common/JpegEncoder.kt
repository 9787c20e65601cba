package common

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.ExifInterface
import camera.ImageFrame
import encoding.EncodingException
import java.io.ByteArrayOutputStream
import java.io.File

object JpegEncoder {
    /** Encodes the crop of a YUV_420_888 frame as a JPEG whose Exif orientation gives [rotation]. */
    @JvmStatic
    fun encode(image: ImageFrame, cropRect: Rect, quality: Int, rotation: Int): ByteArray {
        val (y, u, v) = image.getPlanes()
        val pixels = IntArray(cropRect.width() * cropRect.height())
        var i = 0
        for (row in cropRect.top until cropRect.bottom) {
            for (col in cropRect.left until cropRect.right) {
                val luma = y.getBuffer().get(row * y.rowStride + col * y.pixelStride).toInt() and 0xff
                val cb = (u.getBuffer().get(row / 2 * u.rowStride + col / 2 * u.pixelStride).toInt() and 0xff) - 128
                val cr = (v.getBuffer().get(row / 2 * v.rowStride + col / 2 * v.pixelStride).toInt() and 0xff) - 128
                pixels[i++] = Color.rgb(
                    (luma + 1.402 * cr).toInt().coerceIn(0, 255),
                    (luma - 0.344 * cb - 0.714 * cr).toInt().coerceIn(0, 255),
                    (luma + 1.772 * cb).toInt().coerceIn(0, 255)
                )
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888)
        val out = ByteArrayOutputStream()
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw EncodingException("JPEG compression failed")
        val file = File.createTempFile("frame", ".jpg")
        try {
            file.writeBytes(out.toByteArray())
            val exif = ExifInterface(file.path)
            val orientation = when (rotation) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
            return file.readBytes()
        } finally {
            file.delete()
        }
    }
}
