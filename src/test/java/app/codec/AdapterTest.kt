/*
 * Robolectric tests for Adapter, whose constructors choose very different behaviour by argument
 * types and an int kind. They cover a database helper, registrations, quirk lookup, service calls,
 * a pattern cache, geometry, layout bounds, JPEG length, location delivery, future callbacks and
 * more. Each test builds an Adapter around one collaborator and checks what it returns or does to
 * that collaborator.
 */
package app.codec

import android.database.DatabaseUtils
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.util.Size
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.impl.p0_2
import androidx.camera.core.impl.x0_2
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import analyticsconnector.AnalyticsConnectorImpl
import bytes.ByteSequence
import camera.CloseableResource
import camera.FrameGeometry
import codec.EncoderFactory
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationResult
import com.google.android.gms.measurement.api.AppMeasurementSdk
import concurrent.Completer
import config.TargetOptions
import encoder.InputBuffer
import encoder.MediaEncoder
import function.MapFunction
import futures.ListFuture
import gmsapi.*
import gmscommon.ParcelableData
import host.RemoteService
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import json.JsonIoException
import locationplugin.*
import oneway.OneWayService
import oneway.OneWayServiceClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import persistence.EventsDbHelper
import profile.EncoderProfile
import quirks.DeviceQuirks
import recorder.VideoRecorder
import recycler.LayoutManager
import recycler.LayoutParams
import support.Holder
import tasks.TaskCompletionSource
import java.util.EnumMap
import java.util.concurrent.TimeUnit

/**
 * R extends the open Q, so R counts as a Q for containsType and findAllByClass, while
 * findByClass(Q) still returns null because it matches the exact class only.
 */
private open class Q : x0_2
private class R : Q()

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Wraps assertThrows so a plain Kotlin lambda returning Unit can be passed.
     */
    private fun <T : Throwable> fails(c: Class<T>, f: () -> Unit) = assertThrows(c) { f() }

    @Test
    fun eventsDb() {
        // An Adapter built around a Context yields an EventsDbHelper, and inserting a row proves
        // the events table exists with those columns.
        val db = (Adapter(0, Holder(ctx)).get() as EventsDbHelper).writableDatabase
        db.execSQL("INSERT INTO events(transport_name,timestamp_ms,payload) VALUES(?,?,?)", arrayOf("t", 1, byteArrayOf(0)))
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events"))
    }

    @Test
    fun registrations() {
        // Two registrations collapse into one entry, keyed by RegistrationKey's class with value
        // 2, and an empty set gives an empty map.
        assertEquals(mapOf(RegistrationKey::class.java to 2), Adapter(setOf(Registration(1), Registration(2))).target)
        assertEquals(emptyMap<Any, Any>(), Adapter(emptySet<Any>()).target)
    }

    @Test
    fun quirks() {
        val r = R(); val i = IncorrectJpegMetadataQuirk(); val a = Adapter(listOf(r, i))
        // containsType holds for Q through the subclass R and fails for a quirk type that is
        // absent from the list.
        assertTrue(a.containsType(Q::class.java)); assertFalse(a.containsType(LargeJpegImageQuirk::class.java))
        assertNull(a.findByClass(Q::class.java)); assertSame(i, a.findByClass(i.javaClass))
        assertEquals(listOf(r), a.findAllByClass(Q::class.java)); assertEquals(listOf(r, i), a.findAllByClass(x0_2::class.java))
        // describeItems joins the simple class names in list order with " | ".
        assertEquals("R | IncorrectJpegMetadataQuirk", Adapter.describeItems(a))
    }

    @Test
    fun apiCall() {
        val s = RemoteService(ApiService.DESCRIPTOR); val t = TaskCompletionSource()
        // The request string reaches the remote service together with a ResultCallback, and the
        // task completes with the service's reply.
        Adapter(RequestingClient(), ApiRequest("ping")).submitRequest(ApiServiceClient(s), t)
        assertEquals("ping", s.received); assertTrue(s.callback is ResultCallback); assertEquals("done:ping", t.getNow(0))
    }

    @Test
    fun oneWayCall() {
        val s = RemoteService(OneWayService.DESCRIPTOR); val t = TaskCompletionSource()
        // The one-way call delivers the parcel's payload and completes the task with null instead
        // of a reply value.
        Adapter(15, ParcelableData("d")).submitRequest(OneWayServiceClient(s), t)
        assertEquals("d", s.received); assertNull(t.getNow(0))
    }

    @Test
    fun patterns() {
        // With capacity 2 the cache evicts the least recently used entry. After a, b and a again,
        // adding c evicts b, so a keeps its pattern and b is compiled anew.
        val a = Adapter(2); val p = a.getCachedPattern("a"); assertSame(p, a.getCachedPattern("a"))
        val b = a.getCachedPattern("b"); a.getCachedPattern("a"); a.getCachedPattern("c")
        assertSame(p, a.getCachedPattern("a")); assertNotSame(b, a.getCachedPattern("b"))
    }

    @Test
    fun geometry() {
        val g = FrameGeometry(Size(4, 3), Rect(0, 0, 4, 3), 90); val a = Adapter(Size(4, 3), Rect(0, 0, 4, 3), 90)
        // Equality holds against a FrameGeometry with the same size, crop and rotation and fails
        // when only rotation differs; hashCode and toString match as well.
        assertTrue(a.equals(g)); assertFalse(a.equals(g.copy(rotation = 0)))
        assertEquals(a, a); assertEquals(Adapter(Size(4, 3), Rect(0, 0, 4, 3), 90), a)
        assertEquals(g.hashCode(), a.hashCode()); assertEquals(g.toString(), a.toString())
    }

    @Test
    fun childBounds() {
        val v = View(ctx)
        val p = FrameLayout(ctx).apply { setPadding(5, 0, 7, 0); right = 300; addView(v) }
        v.layoutParams = LayoutParams(9, 9).apply { leftMargin = 8; rightMargin = 8; decorInsets.set(4, 0, 4, 0) }
        v.left = 50; v.right = 200
        val a = Adapter(0, LayoutManager(p))
        // Child start 38 is left 50 minus margin 8 minus decor inset 4, and end 212 is right 200
        // plus 8 plus 4. Parent start is padding 5, and parent end is right 300 minus padding 7.
        assertEquals(38, a.getChildStart(v)); assertEquals(212, a.getChildEnd(v))
        assertEquals(5, a.getParentStart()); assertEquals(293, a.getParentEnd()); assertSame(v, a.getChildAt(0))
    }

    @Test
    fun captureOptions() {
        val n = { o: Any? -> (o as p0_2).c(TargetOptions.targetName) as String }
        // A byte argument selects capture options: the target class is CaptureUseCase and the name
        // is that class name, a dash and a 36-character UUID, new for each Adapter.
        val o = Adapter(0, 0.toByte()).target as p0_2
        assertEquals(camera.CaptureUseCase::class.java, o.c(TargetOptions.targetClass))
        assertTrue(n(o).matches(Regex("camera\\.CaptureUseCase-[0-9a-f-]{36}")))
        assertNotEquals(n(o), n(Adapter(0, 0.toByte()).target))
    }

    @Test
    fun largeJpeg() {
        val j = byteArrayOf(-1, -40, -1, -32, 0, 4, 1, 2, -1, -38, 0, 2, 5, -1, -39, 0, 0, 0)
        // Without the quirk the whole 18-byte array counts. Once the device brand and model match
        // the quirk's list, the length stops at 15, leaving out the three trailing zero bytes.
        assertEquals(18, Adapter(10, 0.toByte()).getJpegLength(j))
        try {
            // DeviceQuirks.quirks and LargeJpegImageQuirk.a are static, so they are cleared in
            // finally and later tests see no quirk.
            DeviceQuirks.quirks[LargeJpegImageQuirk::class.java] = LargeJpegImageQuirk()
            ShadowBuild.setBrand("samsung"); ShadowBuild.setModel("sm-x1"); LargeJpegImageQuirk.a += "SM-X1"
            assertEquals(15, Adapter(10, 0.toByte()).getJpegLength(j))
        } finally { DeviceQuirks.quirks.clear(); LargeJpegImageQuirk.a.clear() }
    }

    @Test
    fun location() {
        val got = ArrayList<Any?>(); val sunk = ArrayList<Any?>()
        val cb = LocationUpdateCallback(LocationPlugin()); val client = FusedLocationProviderClient()
        client.callbacks += cb
        cb.plugin.apply {
            // The delivered map carries reportedAltitude 9.0, not the Location's own altitude of
            // 3.0.
            reportedAltitude = 9.0; locationClient = client; locationCallback = cb
            pendingResult = object : MethodChannel.Result {
                override fun success(result: Any?) { got += result }
                override fun error(c: String, m: String?, d: Any?) {}
                override fun notImplemented() {}
            }
        }
        val a = Adapter(0, LocationResult(listOf(Location("gps").apply { latitude = 1.0; longitude = 2.0; altitude = 3.0 })))
        // The first send answers the pending MethodChannel result and removes the callback from
        // the client.
        a.sendLocation(cb)
        val e = got.single() as Map<*, *>
        assertEquals(listOf(1.0, 2.0, 9.0, "gps"), listOf("latitude", "longitude", "altitude", "provider").map { e[it] })
        assertTrue(client.callbacks.isEmpty())
        cb.plugin.eventSink = object : EventChannel.EventSink { override fun success(event: Any?) { sunk += event } }
        // The second send reaches only the event sink, with an equal map, because the result got
        // nothing more.
        a.sendLocation(cb); assertEquals(1, got.size); assertEquals(e, sunk.single())
    }

    @Test
    fun completeOnce() {
        val f = ListFuture(); val a = Adapter(0, f); val c = Completer(f)
        // setResultCallback stores the completer on the future, and a second completer is rejected
        // with IllegalStateException.
        a.setResultCallback(c); assertSame(c, f.completer)
        fails(IllegalStateException::class.java) { a.setResultCallback(Completer(f)) }
    }

    @Test
    fun appEvent() {
        val s = AppMeasurementSdk(); val b = Bundle()
        Adapter(0, AnalyticsConnectorImpl(s)).logAppEvent(b)
        // The event goes to the SDK with fixed origin and name strings and the same Bundle
        // instance.
        assertEquals(listOf(Triple("clx", "_ae", b)), s.events)
    }

    @Test
    fun futureCallbacks() {
        // Kind 2 closes the held resource when the future fails.
        val res = CloseableResource(); Adapter(2, res).onFailure(Exception()); assertTrue(res.closed)
        val r = VideoRecorder({ it.run() }, EncoderFactory(), EncoderProfile("video/avc")); val a = Adapter(13, r)
        val e = Exception()
        // Kind 13 finalizes with code 8 when there is no encoder and with code 6 when there is
        // one. In both cases it records the error and clears the in-progress recording.
        for ((enc, code) in listOf(null to 8, Any() to 6)) {
            r.inProgressRecording = Any(); r.encoder = enc; a.onFailure(e)
            assertEquals(code, r.finalizedCode); assertSame(e, r.finalizedError); assertNull(r.inProgressRecording)
        }
        // On success, a pending error is finalized with its own code, here 3.
        r.pendingError = e; r.pendingErrorCode = 3; r.finalizedError = null; a.onSuccess(listOf<Any>())
        assertEquals(3, r.finalizedCode); assertSame(e, r.finalizedError)
        val m = MediaEncoder { it.run() }; val b = InputBuffer(); val c = Adapter(0, m)
        // Kind 0 marks the buffer's end of stream, terminates it and stamps a positive timestamp.
        // A second success on the same buffer throws IllegalStateException.
        c.onSuccess(b); assertTrue(b.endOfStream && b.terminated.get() && b.timestamp > 0)
        fails(IllegalStateException::class.java) { c.onSuccess(b) }
        // A failure is reported to the encoder as a fixed message paired with the cause.
        c.onFailure(e); assertEquals(listOf("Unable to acquire InputBuffer." to e), m.errors)
    }

    @Test
    fun enumMap() {
        @Suppress("UNCHECKED_CAST")
        val m = Adapter(0, TimeUnit::class.java.genericSuperclass).createEnumMap() as MutableMap<Any, Any>
        m[TimeUnit.SECONDS] = 1; assertTrue(m is EnumMap<*, *>)
        fails(ClassCastException::class.java) { m[Thread.State.NEW] = 1 }
        // The generic return type of getClass names no enum, so no map can be made and
        // JsonIoException is thrown.
        fails(JsonIoException::class.java) { Adapter(0, Any::class.java.getMethod("getClass").genericReturnType).createEnumMap() }
    }

    @Test
    fun asyncMap() {
        // apply returns a future already completed with the mapped value, while an exception in
        // the function is thrown straight out of apply.
        assertEquals(3, Adapter(0, MapFunction { (it as Int) + 1 }).apply(2).getNow(0))
        fails(ArithmeticException::class.java) { Adapter(0, MapFunction { 1 / (it as Int) }).apply(0) }
    }

    @Test
    fun clearIds() {
        val a = Adapter(16, 0.toByte()); val s = a.target as SparseIntArray
        // Kind 16 with a byte holds a SparseIntArray, and clearCache empties it.
        s.put(1, 2); a.clearCache(); assertEquals(0, s.size())
    }

    @Test
    fun secretKey() {
        // fromSecretKey copies the bytes, so changing k afterwards leaves the key at 1, 2; a null
        // access token throws NullPointerException.
        val k = byteArrayOf(1, 2); val a = Adapter.fromSecretKey(k, SecretKeyAccess()); k[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), (a.target as ByteSequence).toByteArray())
        fails(NullPointerException::class.java) { Adapter.fromSecretKey(k, null) }
    }

    @Test
    fun chunks() = assertEquals(listOf(3, 1, 2, 0), listOf(5, 1, 4, 0).map { Adapter.countChunks(it, 2) })
}
