// Stand-in for Media3's AudioRendererEventListener and its dispatcher (h: the input format changed).
package androidx.media3.exoplayer.audio

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation

fun interface AudioRendererEventListener {
    fun onAudioInputFormatChanged(format: Format?, evaluation: DecoderReuseEvaluation?)

    class EventDispatcher(val listener: AudioRendererEventListener) {
        companion object {
            /**
             * Calls the listener directly; Media3's dispatcher posts to a handler.
             */
            @JvmStatic
            fun h(dispatcher: EventDispatcher?, format: Format?, evaluation: DecoderReuseEvaluation?) =
                dispatcher!!.listener.onAudioInputFormatChanged(format, evaluation)
        }
    }
}
