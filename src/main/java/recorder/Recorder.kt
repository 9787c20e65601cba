package recorder

import adapter.AdaptedFuture
import androidx.camera.core.impl.R0_2
import codec.EncoderFactory
import concurrent.Completer
import concurrent.Resolver
import encoding.EncoderCore
import java.util.concurrent.Executor
import profile.EncoderProfile
import serial.SerialExecutor
import surface.VideoSurfaceRequest

class SurfaceRequestHandler(@JvmField val recorder: VideoRecorder)

/** The video spec a recording asks for. */
class VideoSpec

enum class SessionState { NOT_INITIALIZED, INITIALIZING, PENDING_RELEASE, READY, RELEASED }

/** One encoder set up for one surface request. */
class EncoderSession(val encoderFactory: EncoderFactory, val serialExecutor: SerialExecutor, val executor: Executor) {
    var state = SessionState.NOT_INITIALIZED
    var surfaceRequest: VideoSurfaceRequest? = null
    var readyFuture: AdaptedFuture? = null
    var releasedFuture: AdaptedFuture? = null
    var readyCompleter: Completer? = null
    var releasedCompleter: Completer? = null
    var encoder: EncoderCore? = null
}

/** Keeps the completer of the session's ready (0) or released (1) future. */
class SessionResolver(private val session: EncoderSession, private val which: Int) : Resolver {
    override fun setResultCallback(completer: Completer?): Any {
        if (which == 0) session.readyCompleter = completer else session.releasedCompleter = completer
        return "EncoderSession." + (if (which == 0) "ready" else "released")
    }
}

/** Creates the session's encoder for the request, hands its input to the request and completes with the encoder. */
class ConfigureResolver(
    private val session: EncoderSession,
    private val request: VideoSurfaceRequest,
    private val timebase: R0_2?,
    private val profile: EncoderProfile,
    private val spec: VideoSpec?
) : Resolver {
    override fun setResultCallback(completer: Completer?): Any {
        val encoder = session.encoderFactory.create(profile, spec, timebase)
        session.encoder = encoder
        request.provided = encoder.input
        completer!!.set(encoder)
        return "ConfigureEncoder"
    }
}

/** Told when an audio stream's silence changes. */
fun interface StreamCallback {
    fun onSilenceChanged(silenced: Boolean)
}

/** A surface of a session configuration. */
class SurfaceEntry
