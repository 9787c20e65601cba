package encoding

import android.media.MediaCodec
import androidx.camera.core.impl.s0_2
import java.util.concurrent.Executor
import profile.StreamState

class EncodeFailure(message: String?, cause: Throwable?) : Exception(message, cause)

class EncodingException(message: String) : Exception(message)

interface EncoderListener {
    fun onEncodeStart()
    fun onEncodeError(failure: EncodeFailure)
}

/** Tells the listener that encoding started. */
class EncoderNotifyTask(private val listener: EncoderListener?, val kind: Int) : Runnable {
    override fun run() = listener!!.onEncodeStart()
}

class EncoderCallbackHolder(@JvmField val encoder: EncoderCore)

enum class EncoderState {
    CONFIGURED, STARTED, PAUSED, STOPPING, PENDING_START, PENDING_START_PAUSED, PENDING_RELEASE, ERROR, RELEASED
}

/** The encoder's input is a surface that the camera draws into. */
class SurfaceInput

/** An encoder over one MediaCodec. */
class EncoderCore(@JvmField val tag: String, @JvmField val input: Any, @JvmField val codec: MediaCodec) {
    @JvmField var state = EncoderState.CONFIGURED
    @JvmField var endOfStreamSent = false
    @JvmField var codecFlushed = false

    fun setState(state: EncoderState) {
        this.state = state
    }

    fun reset() {
        codec.reset()
        endOfStreamSent = false
        codecFlushed = false
        setState(EncoderState.CONFIGURED)
    }

    fun startInternal() {
        codec.start()
        setState(EncoderState.STARTED)
    }

    fun pauseInternal() = setState(EncoderState.PAUSED)

    fun releaseInternal() {
        codec.release()
        setState(EncoderState.RELEASED)
    }
}

/** Keeps the stream-state observers and the current state. */
class ObserverRegistry(@JvmField var currentState: StreamState) {
    @JvmField val observers = HashMap<s0_2, Executor>()
}
