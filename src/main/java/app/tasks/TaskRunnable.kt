/*
 * Runs one of many small actions, selected by an integer task type, on three untyped values
 * captured when the task is built. run() branches on taskType, casts p1, p2 and p3 to the types
 * that branch expects, and performs the work: emoji font loading, recorder and encoder session
 * setup, audio callback registration, encoder stop handling, observer wiring, and forwarding to
 * media, plugin, key and web view helpers. Types 0 to 28 each have their own branch, and every
 * other value falls into the final branch. The caller must fill the slots in the order the chosen
 * branch reads them, because a wrong type fails only when run() casts it.
 */
package app.tasks

import adapter.AdaptedFuture

import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.core.impl.E0_2
import androidx.camera.core.impl.F0_2
import androidx.camera.core.impl.R0_2
import androidx.camera.core.impl.m0_2
import androidx.camera.core.impl.s0_2
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.fragment.app.r0_2
import androidx.fragment.app.y0_2
import androidx.lifecycle.D_2
import androidx.lifecycle.F_2
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener

import audio.AudioInput
import audio.ListenerTask
import audio.RecordStream
import audio.RecordingCallback
import audio.StreamWrapper

import callbacks.SessionCallback

import codec.EncoderFactory
import codec.EntryProcessor

import com.google.android.gms.internal.measurement.X1_2

import completion.CompletionSource

import concurrent.FutureTransform
import concurrent.ObservableFuture
import concurrent.ResultFuture

import encoding.EncodeFailure
import encoding.EncoderCallbackHolder
import encoding.EncoderCore
import encoding.EncoderListener
import encoding.EncoderNotifyTask
import encoding.EncoderState
import encoding.ObserverRegistry
import encoding.SurfaceInput

import futures.CompletedFuture
import futures.FutureUtils
import futures.PendingFuture

import io.flutter.embedding.android.KeyEmbedderResponder
import io.flutter.embedding.android.KeyboardMap
import io.flutter.plugins.camerax.GeneratedCameraXLibrary
import io.flutter.plugins.camerax.ProcessCameraProviderHostApiImpl
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi

import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

import logging.LogUtil

import mode.ModeFlags

import observing.LiveDataHolder

import platform.AppInstance

import profile.EncoderProfile
import profile.StreamState

import quirks.QuirkRegistry

import recorder.ConfigureResolver
import recorder.EncoderSession
import recorder.SessionResolver
import recorder.SessionState
import recorder.StreamCallback
import recorder.SurfaceEntry
import recorder.SurfaceRequestHandler
import recorder.VideoRecorder
import recorder.VideoSpec

import serial.SerialExecutor

import state.ModeState
import state.StateEntry

import support.Checks
import support.DefaultConfigFactory
import support.FutureAdapter
import support.LoadCallback
import support.Threads

import surface.VideoSurfaceRequest

/** Runs one of several small tasks, chosen by [taskType], on up to three captured values. */
class TaskRunnable : Runnable {

    /**
     * Selects the branch in run(); values 0 to 28 have a branch each, and any other value,
     * negative ones included, runs the last branch.
     */
    val taskType: Int
    /**
     * The slots are untyped, so a mismatched object is caught only by the cast inside run(), where
     * it throws ClassCastException rather than failing at construction.
     */
    val p1: Any?
    val p2: Any?
    val p3: Any?

    constructor(listener: EncoderListener?, ignored: Int, message: String?, cause: Throwable?) {
        // This constructor always uses type 9, so run() builds an EncodeFailure from message and
        // cause and gives it to listener; the Int argument is not read.
        this.taskType = 9
        this.p1 = listener
        this.p2 = message
        this.p3 = cause
    }

    /**
     * For example, type 1 expects a ModeState followed by two Runnables, and type 22 expects the
     * messaging service, an Intent and a CompletionSource.
     */
    constructor(p1: Any?, p2: Any?, p3: Any?, taskType: Int) {
        this.taskType = taskType
        this.p1 = p1
        this.p2 = p2
        this.p3 = p3
    }

    override fun run() {
        when (this.taskType) {
            0 -> {
                val loader = this.p1 as EmojiInitLoader
                val callback = this.p2 as LoadCallback
                val executor = this.p3 as ThreadPoolExecutor
                try {
                    // When the factory returns null, the RuntimeException is caught below, so the
                    // caller of run() does not see it; it reaches callback.onFailed instead.
                    val config: FontConfig = DefaultConfigFactory.create(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontLoader = config.metadataLoader as FontMetadataLoader
                    // The executor is assigned while holding fontLoader.lock, so the write is
                    // ordered with any other access that holds the same lock.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    // On this path the pool is not shut down here; only the catch block below
                    // shuts it down.
                    config.metadataLoader.load(ExecutorReleasingCallback(callback, executor))
                } catch (th: Throwable) {
                    // Any failure, including one thrown by load() itself, is reported to the
                    // callback, and then the pool is shut down so its threads can end.
                    callback.onFailed(th)
                    executor.shutdown()
                }
            }
            // Types 1 and 3 make the same two-way choice: p2 runs when the flag is true and p3
            // runs otherwise, so neither Runnable may be null.
            1 -> if ((this.p1 as ModeState).active) {
                (this.p2 as Runnable).run()
            } else {
                (this.p3 as Runnable).run()
            }

            // p2 and p3 are handed on as nullable, without any check.
            2 -> (this.p1 as EntryProcessor).processEntry(this.p2 as StateEntry?, this.p3 as Map.Entry<*, *>?)
            // Same shape as type 1, but it reads ModeFlags.enabled instead of ModeState.active.
            3 -> if ((this.p1 as ModeFlags).enabled) {
                (this.p2 as Runnable).run()
            } else {
                (this.p3 as Runnable).run()
            }

            4 -> {
                val recorder = this.p1 as VideoRecorder
                val previous: VideoSurfaceRequest? = recorder.latestSurfaceRequest
                // An older request that was never serviced is declined before it is replaced, so
                // it does not stay pending; a serviced one is left as it is.
                if (previous != null && !previous.isServiced()) {
                    previous.decline()
                }
                // Request and timebase are stored before configure() runs, so the recorder's
                // latest fields already match what configure() receives; either value may be null.
                val request = this.p2 as VideoSurfaceRequest?
                recorder.latestSurfaceRequest = request
                val timebase = this.p3 as R0_2?
                recorder.latestTimebase = timebase
                recorder.configure(request, timebase, true)
            }

            5 -> {
                val handler = this.p1 as SurfaceRequestHandler
                val request = this.p2 as VideoSurfaceRequest
                // When the request is already serviced, the session logic is skipped and only the
                // warning at the end runs.
                val serviced = request.isServiced()
                val recorder: VideoRecorder = handler.recorder
                if (!serviced) {
                    val current: EncoderSession = recorder.encoderSession
                    // While initializing or ready, a session that already holds this request is kept.
                    val keepCurrent: Boolean = when (current.state) {
                        // Example: a current session in READY whose surfaceRequest is this same
                        // object is kept, and the warning is logged. In READY with a different
                        // request object, or in RELEASED, a new session is built. The check uses
                        // identity (===), so an equal but distinct request does not count.
                        SessionState.NOT_INITIALIZED, SessionState.PENDING_RELEASE, SessionState.RELEASED -> false
                        SessionState.INITIALIZING, SessionState.READY -> current.surfaceRequest === request
                    }
                    if (!keepCurrent) {
                        val encoderFactory: EncoderFactory = recorder.encoderFactory
                        val executor: Executor = recorder.executor
                        val serialExecutor: SerialExecutor = recorder.serialExecutor
                        val session = EncoderSession(encoderFactory, serialExecutor, executor)
                        // The spec may be null and is passed on to ConfigureResolver as it is.
                        val spec = VideoRecorder.currentValue(recorder.specSource) as VideoSpec?
                        val profile: EncoderProfile = recorder.encoderProfile
                        val configured: ObservableFuture
                        // A fresh session is expected in NOT_INITIALIZED; any other state yields an
                        // already-failed future instead of configuring, and the session is still
                        // installed below.
                        if (session.state != SessionState.NOT_INITIALIZED) {
                            val error = IllegalStateException("configure() shouldn't be called in " + session.state)
                            configured = CompletedFuture(1, error)
                        } else {
                            // Because the state is now INITIALIZING with this request attached, a
                            // repeat of the same request object reaches the keep-current case
                            // above instead of building another session.
                            session.state = SessionState.INITIALIZING
                            session.surfaceRequest = request
                            LogUtil.isLoggable(Log.DEBUG, "VideoEncoderSession")
                            // The two resolvers differ only in their selector, 0 for the ready
                            // future and 1 for the released future.
                            session.readyFuture = FutureAdapter.adapt(SessionResolver(session, 0))
                            session.releasedFuture = FutureAdapter.adapt(SessionResolver(session, 1))
                            val timebase = this.p3 as R0_2?
                            val configureFuture: AdaptedFuture =
                                FutureAdapter.adapt(ConfigureResolver(session, request, timebase, profile, spec))
                            // The session callback runs on the session's own executor, while the
                            // handler callback below runs on the serial executor.
                            FutureUtils.addCallback(configureFuture, SessionCallback(17, session), session.executor)
                            configured = FutureUtils.nonCancellable(configureFuture)
                        }
                        // The new session replaces recorder.encoderSession on both paths, even
                        // when configured is the already-failed future.
                        recorder.encoderSession = session
                        FutureUtils.addCallback(configured, X1_2(29, handler, session, false), serialExecutor)
                        // Returning here skips the warning, which is meant only for requests that
                        // were left alone.
                        return
                    }
                }
                // Reached when the request was already serviced or when the current session keeps
                // it.
                LogUtil.warn(
                    "Recorder",
                    "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced() +
                        " VideoEncoderSession: " + recorder.encoderSession +
                        " has been configured with a persistent in-progress recording."
                )
            }

            6 -> {
                // checkState fails when it is called off the main thread, before the flag is set
                // or any entry is removed.
                Checks.checkState(
                    "Surface update cancellation should only occur on main thread.",
                    Threads.isMainThread()
                )
                (this.p1 as AtomicBoolean).set(true)
                val entry = this.p3 as SurfaceEntry?
                val builder: E0_2 = this.p2 as F0_2
                // The same entry is removed from two collections, and the flag in p1 was set
                // before these removals.
                builder.b.f.remove(entry)
                builder.e.remove(entry)
            }

            7 -> {
                val source = this.p1 as AudioInput
                val state = source.state
                // CONFIGURED stores the callback; STARTED or RELEASED throw; any other state leaves
                // everything unchanged without error.
                if (state != AudioInput.State.CONFIGURED) {
                    // Example: STARTED throws an AssertionError, while a state other than
                    // CONFIGURED, STARTED or RELEASED returns quietly and leaves the old executor
                    // and callback in place.
                    if (state == AudioInput.State.STARTED || state == AudioInput.State.RELEASED) {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                } else {
                    // The executor and the callback are replaced together, and either may be null.
                    source.callbackExecutor = this.p2 as SerialExecutor?
                    source.callback = this.p3 as X1_2?
                }
            }

            8 -> {
                val stream: RecordStream = (this.p1 as StreamWrapper).stream
                val callback = this.p2 as StreamCallback?
                val executor = this.p3 as SerialExecutor?
                Checks.checkState("AudioStream can not be started when setCallback.", !stream.started.get())
                // Both checks run before any field changes, so a started or released stream keeps
                // its old callback.
                stream.checkNotReleased()
                stream.callback = callback
                stream.callbackExecutor = executor
                // Example: on the first call no recording callback exists, so one is created and
                // registered. On later calls the old object is unregistered, kept because it is
                // not null, and registered again with the new executor.
                val previous: RecordingCallback? = stream.recordingCallback
                if (previous != null) {
                    stream.audioRecord.unregisterAudioRecordingCallback(previous)
                }
                if (stream.recordingCallback == null) {
                    stream.recordingCallback = RecordingCallback(stream)
                }
                // Registration always uses the executor from p3, so a replaced executor takes
                // effect on every call.
                stream.audioRecord.registerAudioRecordingCallback(executor, stream.recordingCallback)
            }

            // Matches the first constructor: p2 is the message and p3 the cause.
            9 -> {
                val message = this.p2 as String?
                val cause = this.p3 as Throwable?
                val failure = EncodeFailure(message, cause)
                (this.p1 as EncoderListener).onEncodeError(failure)
            }

            10 -> {
                val encoder = this.p1 as EncoderCore
                val pending = this.p2 as ArrayList<*>?
                val onStopped = this.p3 as Runnable
                // In ERROR the codec is neither flushed nor stopped, but onStopped and the state
                // change below still run.
                if (encoder.state != EncoderState.ERROR) {
                    if (!pending!!.isEmpty()) {
                        LogUtil.isLoggable(Log.DEBUG, encoder.tag)
                    }
                    // A flush is used instead of a stop only for surface input whose end of stream
                    // was not sent and when the quirk is not registered; codecFlushed records this
                    // so that reset() is skipped below.
                    if (encoder.input is SurfaceInput && !encoder.endOfStreamSent
                        && QuirkRegistry.quirks.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        encoder.codec.flush()
                        encoder.codecFlushed = true
                    } else {
                        encoder.codec.stop()
                    }
                }
                onStopped.run()
                // The state is read after onStopped has run, and this value decides between
                // release and reconfigure.
                val previousState: EncoderState = encoder.state
                // Example: PENDING_RELEASE releases the encoder. PENDING_START resets unless
                // flushed, moves to CONFIGURED and starts. PENDING_START_PAUSED does the same and
                // then pauses.
                if (previousState == EncoderState.PENDING_RELEASE) {
                    encoder.releaseInternal()
                } else {
                    if (!encoder.codecFlushed) {
                        encoder.reset()
                    }
                    encoder.setState(EncoderState.CONFIGURED)
                    if (previousState == EncoderState.PENDING_START || previousState == EncoderState.PENDING_START_PAUSED) {
                        encoder.startInternal()
                        if (previousState == EncoderState.PENDING_START_PAUSED) {
                            encoder.pauseInternal()
                        }
                    }
                }
            }

            11 -> {
                val registry = this.p1 as ObserverRegistry
                val observers = registry.observers
                val observer = this.p2 as s0_2
                val executor = this.p3 as Executor
                // After the observer is added, it is sent the current state at once through its
                // own executor, so it does not wait for the next change.
                observers.put(observer, executor)
                val state: StreamState = registry.currentState
                executor.execute(ListenerTask(10, observer, state))
            }

            12 -> {
                val executor = this.p2 as Executor?
                val listener = this.p3 as EncoderListener?
                val encoder: EncoderCore = (this.p1 as EncoderCallbackHolder).encoder
                // In ERROR nothing is posted; otherwise a null listener makes requireNonNull throw
                // before the executor is used.
                if (encoder.state != EncoderState.ERROR) {
                    try {
                        Objects.requireNonNull(listener)
                        executor!!.execute(EncoderNotifyTask(listener, 1))
                    } catch (e: RejectedExecutionException) {
                        LogUtil.error(encoder.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }

            13 -> {
                val liveData: D_2 = (this.p1 as LiveDataHolder).liveData as F_2
                val previous = this.p2 as m0_2?
                if (previous != null) {
                    // The previous observer is detached before p3 is attached, so both are never
                    // registered at once; a null p2 skips the removal.
                    liveData.removeObserver(previous)
                }
                liveData.observeForever(this.p3 as m0_2?)
            }

            14 -> {
                val container = this.p1 as ViewGroup
                val effect = this.p3 as androidx.fragment.app.f_2
                // The transition of view p2 ends in the container before the effect object is
                // handed on.
                container.endViewTransition(this.p2 as View?)
                effect.c.a.c(effect)
            }

            15 -> {
                val animationInfo = this.p3 as androidx.fragment.app.n_2
                // The c field of both p1 and p2 is passed, together with two values from p3 and
                // false.
                r0_2.a(
                    (this.p1 as androidx.fragment.app.E0_2).c,
                    (this.p2 as androidx.fragment.app.E0_2).c, animationInfo.o, animationInfo.n,
                    false
                )
            }

            16 -> {
                val rect = this.p3 as Rect
                // Only casts p2 and p3 and forwards them.
                y0_2.g(this.p2 as View?, rect)
            }

            17 -> {
                val target = this.p2 as ResultFuture?
                val transform = this.p3 as FutureTransform?
                Util.c(this.p1 as ObservableFuture?, target, transform)
            }

            // p3 is forwarded without a cast.
            18 -> Util.a(this.p1 as ResultFuture?, this.p2 as Runnable?, this.p3)

            19 -> {
                val evaluation = this.p3 as DecoderReuseEvaluation?
                AudioRendererEventListener.EventDispatcher.h(
                    this.p1 as AudioRendererEventListener.EventDispatcher?,
                    this.p2 as Format?, evaluation
                )
            }

            20 -> {
                val error = this.p3 as Exception?
                DrmSessionEventListener.EventDispatcher.e(
                    this.p1 as DrmSessionEventListener.EventDispatcher?,
                    this.p2 as DrmSessionEventListener?, error
                )
            }

            21 -> {
                val loadData = this.p3 as MediaLoadData?
                MediaSourceEventListener.EventDispatcher.e(
                    this.p1 as MediaSourceEventListener.EventDispatcher?,
                    this.p2 as MediaSourceEventListener?, loadData
                )
            }

            22 -> {
                val intent = this.p2 as Intent?
                val completion = this.p3 as CompletionSource?
                val service = this.p1 as com.google.firebase.messaging.i
                try {
                    // The finally block sets the completion result even when handleIntent throws,
                    // and the exception still leaves run(); the completion must not be null.
                    service.handleIntent(intent)
                } finally {
                    completion!!.setResult(null)
                }
            }

            23 -> {
                val keyPair = this.p2 as KeyboardMap.KeyPair?
                val event = this.p3 as KeyEvent?
                KeyEmbedderResponder.a(this.p1 as KeyEmbedderResponder?, keyPair, event)
            }

            24 -> {
                val future = this.p2 as PendingFuture?
                val result = this.p3 as GeneratedCameraXLibrary.Result<*>?
                ProcessCameraProviderHostApiImpl.h(this.p1 as ProcessCameraProviderHostApiImpl?, future, result)
            }

            25 -> {
                val completion = this.p3 as CompletionSource?
                FlutterFirebaseCorePlugin.m(this.p1 as FlutterFirebaseCorePlugin?, this.p2 as AppInstance?, completion)
            }

            26 -> {
                val completion = this.p2 as CompletionSource?
                val app = this.p3 as AppInstance?
                FlutterFirebaseCrashlyticsPlugin.e(this.p1 as FlutterFirebaseCrashlyticsPlugin?, completion, app)
            }

            27 -> {
                val completion = this.p3 as CompletionSource?
                FlutterFirebaseMessagingPlugin.p(this.p1 as FlutterFirebaseMessagingPlugin?, this.p2 as Map<*, *>?, completion)
            }

            28 -> {
                val request = this.p3 as WebResourceRequest?
                WebViewClientProxyApi.WebViewClientCompatImpl.j(
                    this.p1 as WebViewClientProxyApi.WebViewClientCompatImpl?,
                    this.p2 as WebView?, request
                )
            }

            else -> {
                // Handles every taskType outside 0 to 28, not only 29.
                val request = this.p3 as WebResourceRequest?
                WebViewClientProxyApi.WebViewClientImpl.o(
                    this.p1 as WebViewClientProxyApi.WebViewClientImpl?,
                    this.p2 as WebView?, request
                )
            }
        }
    }
}
