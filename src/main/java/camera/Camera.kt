package camera

import android.graphics.Rect
import android.util.Size
import java.nio.ByteBuffer

data class FrameGeometry(val size: Size?, val cropRect: Rect?, val rotation: Int)

/** The use case that captures still images. */
class CaptureUseCase

class CaptureException(message: String, cause: Throwable) : Exception(message, cause)

/** A resource a future callback closes. */
open class CloseableResource {
    var closed = false

    fun close() {
        closed = true
    }
}

/** A captured image: its planes (Y, U, V for YUV_420_888; one for JPEG) until it is closed. */
class ImageFrame(private val planes: Array<Plane>) {
    class Plane(private val buffer: ByteBuffer, val rowStride: Int, val pixelStride: Int) {
        fun getBuffer() = buffer
    }

    var closed = false

    fun getPlanes() = planes

    fun close() {
        closed = true
    }
}
