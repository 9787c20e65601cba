/*
 * Tracks whether a video surface request was answered, either by a provided surface or by
 * declining.
 */
package surface

/** A request for a surface to draw video into: serviced once something is provided or it is declined. */
class VideoSurfaceRequest {
    var provided: Any? = null
    var declined = false

    fun isServiced() = declined || provided != null

    fun decline() {
        declined = true
    }
}
