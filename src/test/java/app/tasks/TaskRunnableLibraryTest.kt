/*
 * Robolectric tests of TaskRunnable, which runs one of many actions picked by its int task number
 * on three loosely typed arguments. Each test builds collaborators for one or a few task numbers,
 * runs the task once and checks its effect on them. A number with no case of its own takes the
 * web-view client path.
 */
package app.tasks

import android.app.SharedElementCallback
import android.content.Intent
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.camera.core.impl.m0_2
import androidx.fragment.app.*
import androidx.lifecycle.F_2
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener as A
import androidx.media3.exoplayer.drm.DrmSessionEventListener as D
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener as M
import completion.CompletionSource
import concurrent.ResultFuture
import futures.PendingFuture
import io.flutter.embedding.android.*
import io.flutter.plugins.camerax.*
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi as W
import java.util.concurrent.CompletableFuture
import observing.LiveDataHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.AppInstance

@RunWith(RobolectricTestRunner::class)
class TaskRunnableLibraryTest {
    /**
     * Builds a TaskRunnable and runs it directly on the calling thread, so its effects can be
     * checked right after.
     */
    private fun r(a: Any?, b: Any?, c: Any?, t: Int) = TaskRunnable(a, b, c, t).run()
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test // Task 13: swap a LiveData observer
    fun swapObserver() {
        val ld = F_2(); val got = ArrayList<String>()
        val o = { n: String -> m0_2 { got.add("$n$it") } }
        val o1 = o("a"); val o2 = o("b"); val o3 = o("c")
        // observeForever delivers the current value 1 to o1 at once, recording a1.
        ld.setValue(1); ld.observeForever(o1)
        // o1 is removed and o2 added, and o2 also gets the current value, recording b1.
        r(LiveDataHolder(ld), o1, o2, 13)
        // A null old observer means o3 is only added.
        r(LiveDataHolder(ld), null, o3, 13)
        assertEquals(listOf(o2, o3), ld.observers)
        ld.setValue(2)
        // setValue(2) reaches only o2 and o3.
        assertEquals(listOf("a1", "b1", "c1", "b2", "c2"), got)
    }

    @Test // Task 14: end a view transition and complete its effect
    fun endTransition() {
        val c = FrameLayout(ctx); val v = View(ctx)
        // startViewTransition keeps the removed view attached to c until the transition is ended.
        c.addView(v); c.startViewTransition(v); c.removeView(v)
        assertSame(c, v.parent)
        val op = f_2.Operation(); val e = f_2(f_2.Info(op))
        r(c, v, e, 14)
        assertNull(v.parent)
        assertEquals(listOf(e), op.completedEffects)
    }

    @Test // Task 15: shared-element end of the entering fragment (the exiting one on a pop)
    fun sharedElementEnd() {
        for (pop in listOf(false, true)) {
            val got = ArrayList<String>(); val v = View(ctx)
            val f = { n: String -> Fragment().apply { enterSharedElementCallback = object : SharedElementCallback() {
                override fun onSharedElementStart(a: List<String>?, b: List<View>?, s: List<View>?) { got.add("s$n") }
                override fun onSharedElementEnd(a: List<String>?, b: List<View>?, s: List<View>?) {
                    got.add("$n$a"); assertEquals(listOf(v), b) } } } }
            // n_2 carries the pop flag and the shared-element map. onSharedElementStart is never
            // called, and the end callback gets the names [x] and the view v.
            r(E0_2(f("in")), E0_2(f("out")), n_2(pop, mapOf("x" to v)), 15)
            assertEquals(listOf(if (pop) "out[x]" else "in[x]"), got)
        }
    }

    @Test // Task 16: the rect gets the view's bounds
    fun viewBounds() {
        val v = View(ctx); v.layout(0, 0, 30, 40); val rect = Rect(1, 1, 2, 2)
        r(null, v, rect, 16)
        assertEquals(Rect(0, 0, 30, 40), rect)
    }

    @Test // Task 17: target gets the transformed source value; task 18: runnable runs, future gets the value
    fun utilFutures() {
        val src = CompletableFuture<Any?>(); val t = ResultFuture()
        r(src, t, concurrent.FutureTransform { (it as Int) * 2 }, 17)
        // The target stays incomplete until the source completes, and then 21 is doubled to 42.
        assertFalse(t.isDone); src.complete(21)
        assertEquals(42, t.getNow(null))
        var ran = false; val f = ResultFuture()
        r(f, Runnable { ran = true }, "v", 18)
        assertTrue(ran); assertEquals("v", f.getNow(null))
    }

    @Test // Tasks 19-21: media3 dispatchers tell their listeners
    fun mediaDispatch() {
        val got = ArrayList<Any?>(); val fm = Format(); val ev = DecoderReuseEvaluation()
        val ex = Exception(); val ld = MediaLoadData()
        r(A.EventDispatcher { a, b -> got.addAll(listOf(a, b)) }, fm, ev, 19)
        r(D.EventDispatcher(3), D { i, e -> got.addAll(listOf(i, e)) }, ex, 20)
        r(M.EventDispatcher(4), M { i, d -> got.addAll(listOf(i, d)) }, ld, 21)
        // Each dispatcher passes its two values to the listener in order: the format and the
        // evaluation, then 3 with the exception, then 4 with the load data.
        assertEquals(listOf(fm, ev, 3, ex, 4, ld), got)
    }

    @Test // Task 22: handle a messaging intent, then complete even when handling throws
    fun messagingIntent() {
        val s = com.google.firebase.messaging.i(); val c = CompletionSource(); val c2 = CompletionSource()
        r(s, Intent("go"), c, 22)
        assertEquals(listOf("go"), s.handledActions); assertTrue(c.isDone)
        // The exception still escapes run, yet c2 completes with a normal result rather than an
        // exceptional one.
        assertThrows(NullPointerException::class.java) { r(s, null, c2, 22) }
        assertTrue(c2.isDone && !c2.isCompletedExceptionally)
    }

    @Test // Task 23: synthesize a key-up for the pair at the event's time
    fun keyUp() {
        val k = KeyEmbedderResponder()
        r(k, KeyboardMap.KeyPair(1, 2), KeyEvent(5, 9, KeyEvent.ACTION_DOWN, 29, 0), 23)
        val s = k.synthesized.single()
        // The synthesized event is a key up with physical key 1, logical key 2 and timestamp 9,
        // the event time rather than the down time 5.
        assertEquals(listOf(false, 1L, 2L, 9L), listOf(s.isDown, s.physicalKey, s.logicalKey, s.timeStamp))
    }

    @Test // Task 24: answer the result with the future's value
    fun cameraProvider() {
        val f = PendingFuture(); f.complete("p"); val got = ArrayList<Any?>()
        val res = object : GeneratedCameraXLibrary.Result<Any?> {
            override fun success(result: Any?) { got += result }
            override fun error(error: Throwable) { got += error }
        }
        r(ProcessCameraProviderHostApiImpl(), f, res, 24)
        assertEquals(listOf("p"), got)
    }

    @Test // Tasks 25-27: firebase plugins complete with their answer
    fun firebasePlugins() {
        val app = AppInstance("a", mapOf("k" to "v")); val c = { CompletionSource() }
        val c1 = c(); val c2 = c(); val c3 = c()
        r(FlutterFirebaseCorePlugin(), app, c1, 25)
        val cr = FlutterFirebaseCrashlyticsPlugin(); cr.collectionEnabled["a"] = false
        // Unlike task 25, the completion source comes second and the app third.
        r(cr, c2, app, 26)
        val m = FlutterFirebaseMessagingPlugin()
        r(m, mapOf("enabled" to true), c3, 27)
        assertEquals(mapOf("name" to "a", "options" to mapOf("k" to "v")), c1.get())
        assertEquals(mapOf("isCrashlyticsCollectionEnabled" to false), c2.get())
        // The messaging task both answers the source and sets autoInitEnabled on the plugin.
        assertEquals(mapOf("isAutoInitEnabled" to true), c3.get()); assertTrue(m.autoInitEnabled)
    }

    @Test // Task 28 and any other: the web-view clients tell the proxy
    fun webViewClients() {
        val api = W(); val w = WebView(ctx)
        val a = W.WebViewClientCompatImpl(api); val b = W.WebViewClientImpl(api)
        // Both client kinds report themselves, the WebView and the null third argument to the
        // proxy, in call order.
        r(a, w, null, 28); r(b, w, null, 99)
        assertEquals(listOf(Triple(a, w, null), Triple(b, w, null)), api.loadRequests)
    }
}
