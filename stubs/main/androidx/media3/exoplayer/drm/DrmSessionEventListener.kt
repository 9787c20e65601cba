// Stand-in for Media3's DrmSessionEventListener and its dispatcher (e: a DRM session manager error).
package androidx.media3.exoplayer.drm

fun interface DrmSessionEventListener {
    fun onDrmSessionManagerError(windowIndex: Int, error: Exception?)

    class EventDispatcher(val windowIndex: Int) {
        companion object {
            /**
             * Calls directly; Media3's dispatcher posts to each listener's handler.
             */
            @JvmStatic
            fun e(dispatcher: EventDispatcher?, listener: DrmSessionEventListener?, error: Exception?) =
                listener!!.onDrmSessionManagerError(dispatcher!!.windowIndex, error)
        }
    }
}
