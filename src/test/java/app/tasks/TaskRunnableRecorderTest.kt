/*
 * Robolectric tests of TaskRunnable task numbers 0 to 12, which drive recorder, encoder, audio and
 * surface collaborators. Each test runs a task directly on the test thread and checks state on
 * those collaborators. A shared listener and events list collect encoder callbacks and other
 * outputs, and most executors are direct, so posted work runs at once.
 */
package app.tasks

import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaRecorder
import androidx.camera.core.impl.F0_2
import androidx.camera.core.impl.R0_2
import androidx.camera.core.impl.s0_2
import audio.AudioInput
import audio.RecordStream
import audio.StreamWrapper
import codec.EncoderFactory
import codec.EntryProcessor
import com.google.android.gms.internal.measurement.X1_2
import encoding.*
import host.EmojiFontProvider
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import mode.ModeFlags
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.getField
import profile.EncoderProfile
import profile.StreamState
import recorder.*
import serial.SerialExecutor
import state.ModeState
import state.StateEntry
import support.DefaultConfigFactory
import support.LoadCallback
import surface.VideoSurfaceRequest

@RunWith(RobolectricTestRunner::class)
class TaskRunnableRecorderTest {
    private fun run(a: Any?, b: Any?, c: Any?, t: Int) = TaskRunnable(a, b, c, t).run()
    /**
     * Returns whatever a block throws, or null, so a failure can be carried out of another thread
     * or checked by type.
     */
    private fun thrown(f: () -> Unit) = try { f(); null } catch (t: Throwable) { t }
    /**
     * Runs each submitted task inline, so callbacks finish before run returns.
     */
    private val direct = Executor { it.run() }
    private fun codec() = MediaCodec.createEncoderByType("video/avc")
    private fun recorder() = VideoRecorder(direct, EncoderFactory(), EncoderProfile("video/avc"))
    /**
     * JUnit creates a new test instance per method, so this list starts empty in every test.
     */
    private val events = ArrayList<Any>()
    private val listener = object : EncoderListener {
        override fun onEncodeStart() { events += "start" }
        override fun onEncodeError(failure: EncodeFailure) { events += failure }
    }

    // Task 0: the font is read on the executor, which is shut down after; no provider fails and shuts it down
    @Test fun t0LoadsEmojiFont() {
        val ctx = RuntimeEnvironment.getApplication()
        var ex = ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue())
        val cb = object : LoadCallback {
            override fun onLoaded(font: ByteArray) { events += "${String(font)} ${ex.isShutdown} ${Thread.currentThread().name}" }
            override fun onFailed(th: Throwable) { events += th }
        }
        run(EmojiInitLoader(ctx), cb, ex, 0)
        assertTrue(ex.isShutdown)
        assertTrue((events.single() as Throwable).message!!.contains("not available"))
        events.clear()
        // A temporary font file and a provider registered for the ACTION intent let the second
        // load succeed.
        EmojiFontProvider.font = File.createTempFile("emoji", ".ttf").apply { writeText("glyphs"); deleteOnExit() }
        Robolectric.setupContentProvider(EmojiFontProvider::class.java, "emoji.host")
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(DefaultConfigFactory.ACTION),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "emoji.host" } })
        ex = ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue())
        run(EmojiInitLoader(ctx), cb, ex, 0)
        // The callback saw isShutdown false on a thread whose name starts with pool-, the default
        // ThreadPoolExecutor naming, and the pool terminates afterwards.
        assertTrue(ex.awaitTermination(5, SECONDS))
        assertTrue(events.single().toString(), (events.single() as String).startsWith("glyphs false pool-"))
    }

    // Tasks 1 and 3: p2 runs when the flag is set, p3 otherwise
    @Test fun t1t3RunByFlag() {
        val log = StringBuilder()
        val a = Runnable { log.append('a') }
        val b = Runnable { log.append('b') }
        // ModeState serves task 1 and ModeFlags serves task 3, and running true then false for
        // each gives abab.
        listOf(ModeState(true) to 1, ModeState(false) to 1, ModeFlags(true) to 3, ModeFlags(false) to 3)
            .forEach { run(it.first, a, b, it.second) }
        assertEquals("abab", log.toString())
    }

    // Task 2: the processor gets the state entry and the map entry
    @Test fun t2HandsEntries() {
        val e = StateEntry()
        val m = mapOf(1 to 2).entries.first()
        run(object : EntryProcessor {
            override fun processEntry(entry: StateEntry?, mapEntry: Map.Entry<*, *>?) { events += entry!!; events += mapEntry!! }
        }, e, m, 2)
        assertEquals(listOf(e, m), events)
    }

    // Task 4: an unserviced earlier request is declined; the new one is stored and a session configured for it
    @Test fun t4NewSurfaceRequest() {
        val r = recorder()
        val old = VideoSurfaceRequest()
        val req = VideoSurfaceRequest()
        r.latestSurfaceRequest = old
        // R0_2.UPTIME is passed as the timebase and ends up stored on the recorder.
        run(r, req, R0_2.UPTIME, 4)
        val s = r.encoderSession
        assertTrue(old.declined)
        assertSame(req, r.latestSurfaceRequest)
        assertEquals(R0_2.UPTIME, r.latestTimebase)
        assertSame(req, s.surfaceRequest)
        assertEquals(SessionState.READY, s.state)
        assertSame(s, r.configuredSession)
    }

    // Task 5: a new session replaces a ready one of another request; a serviced request only logs
    @Test fun t5SessionReplacedOrLogged() {
        val r = recorder()
        val h = SurfaceRequestHandler(r)
        val old = r.encoderSession.apply { state = SessionState.READY; surfaceRequest = VideoSurfaceRequest() }
        val req = VideoSurfaceRequest()
        run(h, req, null, 5)
        val s = r.encoderSession
        assertNotSame(old, s)
        assertSame(req, s.surfaceRequest)
        assertEquals(SessionState.READY, s.state)
        assertSame(s, r.configuredSession)
        // Configuring the new session also services the request, which sends the next run down the
        // logging path.
        assertTrue(req.isServiced())
        run(h, req, null, 5)
        assertSame(s, r.encoderSession)
        assertTrue(ShadowLog.getLogsForTag("Recorder").any { it.msg.startsWith("Ignore the SurfaceRequest") })
    }

    // Task 6: cancelling throws off the main thread; on it the flag is set and the entry leaves both
    @Test fun t6CancelOnMainThread() {
        val flag = AtomicBoolean()
        val b = F0_2()
        val e = SurfaceEntry()
        b.b.f += e
        b.e += e
        var err: Throwable? = null
        // thread and join run the task off the main thread and carry its error back through err.
        thread { err = thrown { run(flag, b, e, 6) } }.join()
        assertTrue(err is IllegalStateException)
        assertTrue(!flag.get() && e in b.b.f && e in b.e)
        // The test thread is Robolectric's main thread, so this run succeeds.
        run(flag, b, e, 6)
        assertTrue(flag.get() && e !in b.b.f && e !in b.e)
    }

    // Task 7: a configured source stores executor and callback; a started one throws
    @Test fun t7AudioSourceCallback() {
        val src = AudioInput()
        val ex = SerialExecutor(direct)
        val cb = X1_2(0, null, null, null)
        run(src, ex, cb, 7)
        assertSame(ex, src.callbackExecutor)
        assertSame(cb, src.callback)
        src.state = AudioInput.State.STARTED
        // A started source fails with an AssertionError, unlike the stream's
        // IllegalStateException.
        assertTrue(thrown { run(src, null, null, 7) } is AssertionError)
    }

    // Task 8: a second call re-registers the same RecordingCallback with the new executor; a started stream throws
    @Test fun t8StreamCallback() {
        val rec = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096)
        val st = RecordStream(rec)
        val w = StreamWrapper(st)
        val e2 = SerialExecutor(direct)
        val cb = StreamCallback { }
        // The first run creates the stream's RecordingCallback and registers it with the
        // AudioRecord.
        run(w, cb, SerialExecutor(direct), 8)
        val rc = st.recordingCallback
        run(w, cb, e2, 8)
        assertSame(rc, st.recordingCallback)
        assertSame(cb, st.callback)
        assertSame(e2, st.callbackExecutor)
        // Reflection into AudioRecord finds a single registration holding the same callback and
        // the new executor, so the earlier registration was replaced rather than duplicated.
        val info = getField<List<Any>>(getField(rec, "mRecordingInfoImpl"), "mRecordCallbackList").single()
        assertSame(rc, getField(info, "mCb"))
        assertSame(e2, getField(info, "mExecutor"))
        st.started.set(true)
        assertTrue(thrown { run(w, cb, e2, 8) } is IllegalStateException)
    }

    // Task 9: both constructors give the listener an EncodeFailure with message and cause
    @Test fun t9EncodeError() {
        val cause = Exception()
        // Both routes add an EncodeFailure to events, hence the size of 2 below.
        TaskRunnable(listener, 0, "m", cause).run()
        run(listener, "m", cause, 9)
        assertEquals(2, events.size)
        events.forEach { assertEquals("m", (it as EncodeFailure).message); assertSame(cause, it.cause) }
    }

    // Task 10: a surface encoder is flushed, not stopped, and a pending start starts; a pending release releases
    @Test fun t10StopEncoder() {
        val e = EncoderCore("t", SurfaceInput(), codec()).apply { state = EncoderState.PENDING_START }
        // Passes an empty list and a stop callback, and the callback is the only thing recorded in
        // events.
        run(e, arrayListOf<Any>(), Runnable { events += "stopped" }, 10)
        assertEquals(listOf("stopped"), events)
        assertTrue(e.codecFlushed)
        assertEquals(EncoderState.STARTED, e.state)
        val p = EncoderCore("t", Any(), codec()).apply { state = EncoderState.PENDING_RELEASE }
        run(p, arrayListOf<Any>(), Runnable {}, 10)
        assertEquals(EncoderState.RELEASED, p.state)
    }

    // Task 11: the observer is stored and gets the current state through the executor
    @Test fun t11AddObserver() {
        val reg = ObserverRegistry(StreamState.ACTIVE)
        val o = s0_2 { events += it!! }
        val posted = ArrayList<Runnable>()
        val ex = Executor { posted += it }
        // The observer is mapped to its executor, and nothing is delivered until the posted
        // runnable runs.
        run(reg, o, ex, 11)
        assertSame(ex, reg.observers[o])
        assertTrue(events.isEmpty())
        posted.single().run()
        assertEquals(listOf(StreamState.ACTIVE), events)
    }

    // Task 12: the listener is told of the start through the executor; nothing is posted in ERROR
    @Test fun t12EncodeStarted() {
        val enc = EncoderCore("t", SurfaceInput(), codec())
        val posted = ArrayList<Runnable>()
        // Records each posted runnable and then runs it, so both the delivery and the post count
        // can be checked.
        val ex = Executor { posted += it; it.run() }
        run(EncoderCallbackHolder(enc), ex, listener, 12)
        assertEquals(listOf("start"), events)
        enc.state = EncoderState.ERROR
        run(EncoderCallbackHolder(enc), ex, listener, 12)
        assertEquals(1, posted.size)
    }
}
