// Stand-ins for Media3's MediaLoadData and MediaSourceEventListener with its dispatcher (e: the downstream
// format changed).
package androidx.media3.exoplayer.source

class MediaLoadData

fun interface MediaSourceEventListener {
    fun onDownstreamFormatChanged(windowIndex: Int, loadData: MediaLoadData?)

    class EventDispatcher(val windowIndex: Int) {
        companion object {
            /**
             * Calls directly with no period id, unlike Media3's dispatcher.
             */
            @JvmStatic
            fun e(dispatcher: EventDispatcher?, listener: MediaSourceEventListener?, loadData: MediaLoadData?) =
                listener!!.onDownstreamFormatChanged(dispatcher!!.windowIndex, loadData)
        }
    }
}
