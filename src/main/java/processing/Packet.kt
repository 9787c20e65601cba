package processing

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size
import camerautil.ExifData

/** A captured image's data (an image frame or JPEG bytes) with what was known of it when taken. */
class Packet(
    val data: Any,
    val exif: ExifData?,
    val format: Int,
    val size: Size,
    val cropRect: Rect,
    val rotationDegrees: Int,
    val transform: Matrix,
    val captureResult: Any?
)
