package audio

import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import androidx.camera.core.impl.s0_2
import com.google.android.gms.internal.measurement.X1_2
import java.util.concurrent.atomic.AtomicBoolean
import recorder.StreamCallback
import serial.SerialExecutor

/** Gives the observer a state. */
class ListenerTask(val kind: Int, private val observer: Any?, private val state: Any?) : Runnable {
    override fun run() = (observer as s0_2).onNewData(state)
}

/** An audio source; its callback is registered before it starts. */
class AudioInput {
    enum class State { CONFIGURED, STARTED, RELEASED, ERROR }

    var state = State.CONFIGURED
    var callbackExecutor: SerialExecutor? = null
    var callback: X1_2? = null
}

class StreamWrapper(@JvmField val stream: RecordStream)

/** An audio stream over an AudioRecord. */
class RecordStream(@JvmField val audioRecord: AudioRecord) {
    @JvmField val started = AtomicBoolean()
    @JvmField val released = AtomicBoolean()
    @JvmField var callback: StreamCallback? = null
    @JvmField var callbackExecutor: SerialExecutor? = null
    @JvmField var recordingCallback: RecordingCallback? = null

    fun checkNotReleased() = support.Checks.checkState("AudioStream has been released.", !released.get())
}

/** Tells the stream's callback, on the stream's executor, whether this stream's recording is silenced. */
class RecordingCallback(private val stream: RecordStream) : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
        val config = configs.firstOrNull { it.clientAudioSessionId == stream.audioRecord.audioSessionId } ?: return
        val callback = stream.callback ?: return
        stream.callbackExecutor?.execute { callback.onSilenceChanged(config.isClientSilenced) }
    }
}
