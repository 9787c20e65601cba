/*
 * Adapter is one class that implements many unrelated callback, provider and helper interfaces,
 * and each instance serves only one of them. A constructor fixes kind and builds target. Methods
 * that switch on kind pick a branch, and every method casts target to the type it needs, so
 * calling a method on an adapter built for another purpose throws ClassCastException. The
 * behaviours cover binder requests, camera packet conversion to JPEG, recorder and encoder future
 * callbacks, layout child bounds, location events, a regex cache, EnumMap construction and type
 * lookups over a list.
 */
package app.codec

import analytics.AnalyticsEventReceiver

import analyticsconnector.AnalyticsConnector

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView

import androidx.camera.core.impl.p0_2
import androidx.camera.core.impl.x0_2
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk

import arith.IntMath

import bytes.ByteSequence

import camera.CaptureException
import camera.CaptureUseCase
import camera.CloseableResource
import camera.FrameGeometry
import camera.ImageFrame

import camerautil.ExifData

import com.google.android.gms.internal.measurement.D_2
import com.google.android.gms.location.LocationResult

import common.JpegEncoder
import common.Preconditions

import concurrent.Completer
import concurrent.Resolver

import config.TargetOptions

import encoder.InputBuffer
import encoder.MediaEncoder

import encoding.EncodingException

import exif.ExifReader

import function.MapFunction

import futures.AsyncFunction
import futures.FutureCallback
import futures.FutureUtils
import futures.ListFuture

import gmsapi.ApiRequest
import gmsapi.ApiService
import gmsapi.ApiServiceClient
import gmsapi.RequestingClient
import gmsapi.ResultCallback

import gmscalls.ListenerNotifier
import gmscalls.RemoteCall

import gmscommon.BaseServiceClient
import gmscommon.ParcelableData

import inject.Provider

import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.Buffer
import java.util.ArrayList
import java.util.Arrays
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.regex.Pattern

import json.JsonIoException

import jsonreflect.ObjectConstructor

import listenable.ListenableFuture

import locationapi.LocationCallback

import locationplugin.LocationUpdateCallback

import logging.Logger

import oneway.OneWayService
import oneway.OneWayServiceClient

import parcelutil.ParcelWriter

import persistence.EventsDbHelper

import pipeline.PacketInput

import processing.Packet

import quirks.DeviceQuirks

import recording.VideoRecorder

import recycler.LayoutManager
import recycler.LayoutParams
import recycler.ViewBoundsCallback

import regex.LruMap
import regex.PatternCache

import support.Holder

import tasks.TaskCompletionSource

import text.TextViewWrapper

import time.Clock

/**
 * Shared implementation of several callbacks and helpers; [kind] selects the behaviour and [target] holds its state.
 */
class Adapter(@JvmField val kind: Int, @JvmField var target: Any?) : FutureCallback, AsyncFunction, Resolver,
    Provider, ObjectConstructor, RemoteCall, ViewBoundsCallback, AnalyticsEventReceiver, ListenerNotifier {

    /**
     * Expects target to be a Holder whose value is a Context, and builds a new EventsDbHelper on
     * every call with the shared schema version and that fixed database name.
     */
    override fun get(): Any {
        val context = (target as Holder).value as Context
        return EventsDbHelper(EventsDbHelper.schemaVersion, context, "com.google.android.datatransport.events")
    }

    /**
     * Because every registration writes the same RegistrationKey entry, only the value of the last
     * element in the set's iteration order remains; an empty set leaves the map empty.
     */
    constructor(set: Set<*>) : this(0, HashMap<Any?, Any?>()) {
        for (next in set) {
            // Any element that is not a Registration throws ClassCastException, and entries
            // already written stay in the map.
            next as Registration
            // Every entry is stored under the same key.
            (target as HashMap<Any?, Any?>)[RegistrationKey::class.java] = next.value
        }
    }

    /**
     * The list is copied into a new ArrayList, so later changes to the caller's list do not affect
     * containsType, findByClass, findAllByClass or describeItems.
     */
    constructor(list: List<*>) : this(24, ArrayList<Any?>(list))

    constructor(loader: ClassLoader) : this(28, loader)

    /**
     * Only the request is kept as target, and submitRequest's default branch writes it into the
     * parcel.
     */
    constructor(owner: RequestingClient?, request: ApiRequest?) : this(18, request)

    /**
     * maxSize is stored before the LruMap is built, and the map gets a capacity derived from
     * maxSize through IntMath.mulDivAdd; getCachedPattern reads and writes this map while holding
     * the cache's lock.
     */
    constructor(maxSize: Int) : this(20, PatternCache()) {
        val cache = target as PatternCache
        cache.maxSize = maxSize
        cache.map = LruMap(cache, IntMath.mulDivAdd(maxSize, 4, 3, 1))
    }

    /**
     * Kind 3 makes equals, hashCode and toString delegate to this FrameGeometry.
     */
    constructor(size: Size?, cropRect: Rect?, rotation: Int) : this(3, FrameGeometry(size, cropRect, rotation))

    /**
     * Both branches expect a TaskCompletionSource as completer, and the client type must match the
     * branch: OneWayServiceClient for kind 15, ApiServiceClient for all other kinds.
     */
    override fun submitRequest(client: Any?, completer: Any?) {
        when (kind) {
            15 -> {
                val serviceClient: BaseServiceClient = client as OneWayServiceClient
                val completion = completer as TaskCompletionSource
                val service: D_2 = serviceClient.getService() as OneWayService
                val parcel = Parcel.obtain()
                // The interface token is written first, which is where the receiving binder
                // expects it, before the parcelable payload.
                parcel.writeInterfaceToken(service.h)
                ParcelWriter.writeParcelable(parcel, target as ParcelableData?)
                try {
                    // FLAG_ONEWAY makes this a one-way transaction with no reply parcel, so the task
                    // completes with null as soon as transact returns; if transact throws, the
                    // parcel is still recycled but the task is not completed.
                    service.g.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
                } finally {
                    parcel.recycle()
                }
                completion.setResult(null)
            }

            else -> {
                val serviceClient: BaseServiceClient = client as ApiServiceClient
                val completion = completer as TaskCompletionSource
                // This branch does not complete the task itself; the completion source goes into
                // the ResultCallback, which is written into the parcel as a binder ahead of the
                // request.
                val callback = ResultCallback(0, completion)
                val service: D_2 = serviceClient.getService() as ApiService
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.h)
                ParcelWriter.writeBinder(parcel, callback)
                ParcelWriter.writeParcelable(parcel, target as ApiRequest?)
                service.c(1, parcel)
            }
        }
    }

    /**
     * The finally block closes the image frame after a conversion and also after a throw. Both
     * conversions copy the bytes into a new array first, so the returned Packet keeps no reference
     * to the closed frame's buffer. An unsupported format throws IllegalArgumentException, and the
     * frame is still closed.
     */
    @Throws(Exception::class)
    fun processImage(obj: Any?): Any {
        val input = obj as PacketInput
        val packet = input.packet
        try {
            val format = packet.format
            return when (format) {
                ImageFormat.YUV_420_888 -> convertYuvToJpeg(input)
                // These formats keep their own format value; only YUV_420_888 is re-encoded and
                // reported as JPEG.
                ImageFormat.JPEG, ImageFormat.JPEG_R -> convertToResult(input, format)
                else -> throw IllegalArgumentException("Unexpected format: $format")
            }
        } finally {
            (packet.data as ImageFrame).close()
        }
    }

    constructor(view: TextView?) : this(8, TextViewWrapper(view))

    constructor(idMap: Adapter?) : this(4, Holder(idMap))

    /**
     * For example, left 100, decor inset 8 and left margin 4 give a start of 88, so the margin and
     * the decoration count as part of the child.
     */
    override fun getChildStart(child: View): Int {
        val layoutParams = child.layoutParams as LayoutParams
        return child.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    /**
     * The tag is never read, so it only selects this overload. Kind 10 stores the device quirk,
     * which can be null. Kind 16 stores a SparseIntArray for clearCache. Kind 19 leaves target
     * null. Every other kind builds a capture configuration.
     */
    constructor(kind: Int, tag: Byte) : this(kind, null) {
        when (kind) {
            10 -> target = DeviceQuirks.quirks.get(LargeJpegImageQuirk::class.java) as LargeJpegImageQuirk?
            16 -> target = SparseIntArray()
            19 -> {
            }

            else -> {
                val options = p0_2.u()
                target = options
                val targetClassOption = TargetOptions.targetClass
                var existingName: Any? = null
                var existingClass: Any? = null
                try {
                    existingClass = options.c(targetClassOption)
                } catch (e: IllegalArgumentException) {
                    // The option is not set yet.
                }
                // A missing option or CaptureUseCase is accepted; any other class already set
                // makes the configuration invalid.
                val cls = existingClass as Class<*>?
                if (cls != null && cls != CaptureUseCase::class.java) {
                    throw IllegalArgumentException("Invalid target class configuration for $this: $cls")
                }
                val mutable = target as p0_2
                // The target class is written only after the check, so afterwards it is always
                // CaptureUseCase.
                mutable.x(TargetOptions.targetClass, CaptureUseCase::class.java)
                try {
                    existingName = mutable.c(TargetOptions.targetName)
                } catch (e: IllegalArgumentException) {
                    // The option is not set yet.
                }
                // A name that is already set is kept. Otherwise a random UUID is appended to the
                // canonical class name, so two configurations built this way get different names.
                if (existingName == null) {
                    val name = CaptureUseCase::class.java.canonicalName + "-" + UUID.randomUUID()
                    mutable.x(TargetOptions.targetName, name)
                }
            }
        }
    }

    /**
     * Together with getParentEnd this bounds the area between the left padding and the right
     * padding.
     */
    override fun getParentStart(): Int {
        return (target as LayoutManager).getPaddingLeft()
    }

    /**
     * Reports only the last location in the result. An empty list makes lastLocation null, and the
     * !! on the next use throws NullPointerException.
     */
    override fun sendLocation(listener: LocationCallback) {
        val callback = listener as LocationUpdateCallback
        val locations = (target as LocationResult).c
        val lastLocation = if (locations.isEmpty()) null else locations[locations.size - 1]
        val newEvent: MutableMap<String, Any?> = HashMap()
        newEvent["latitude"] = lastLocation!!.latitude
        newEvent["longitude"] = lastLocation.longitude
        newEvent["accuracy"] = lastLocation.accuracy.toDouble()
        newEvent["verticalAccuracy"] = lastLocation.verticalAccuracyMeters.toDouble()
        newEvent["headingAccuracy"] = lastLocation.bearingAccuracyDegrees.toDouble()
        newEvent["elapsedRealtimeUncertaintyNanos"] = lastLocation.elapsedRealtimeUncertaintyNanos
        newEvent["provider"] = lastLocation.provider
        // Bundle.getInt returns 0 when the extras lack the key, so satelliteNumber is 0 rather
        // than absent whenever extras exist.
        lastLocation.extras?.let { bundle ->
            newEvent["satelliteNumber"] = bundle.getInt("satellites")
        }
        newEvent["elapsedRealtimeNanos"] = lastLocation.elapsedRealtimeNanos.toDouble()
        // isMock is written only for mock locations, so listeners see the key missing rather than
        // a false value.
        if (lastLocation.isFromMockProvider) {
            newEvent["isMock"] = 1.0
        }
        val plugin = callback.plugin
        // An altitude already reported to the plugin takes precedence over the GPS altitude of the
        // location.
        val altitude = plugin.reportedAltitude
        if (altitude != null) {
            newEvent["altitude"] = altitude
        } else {
            newEvent["altitude"] = lastLocation.altitude
        }
        newEvent["speed"] = lastLocation.speed.toDouble()
        newEvent["speed_accuracy"] = lastLocation.speedAccuracyMetersPerSecond.toDouble()
        newEvent["heading"] = lastLocation.bearing.toDouble()
        newEvent["time"] = lastLocation.time.toDouble()
        // A pending one-shot result gets only the first event and is then cleared, so later events
        // reach only the event sink.
        val result = plugin.pendingResult
        if (result != null) {
            result.success(newEvent)
            plugin.pendingResult = null
        }
        // With no event sink left, the plugin's location updates are removed, which stops further
        // deliveries to this callback.
        val sink = plugin.eventSink
        if (sink != null) {
            sink.success(newEvent)
        } else {
            val client = plugin.locationClient
            if (client != null) {
                client.removeLocationUpdates(plugin.locationCallback)
            }
        }
    }

    /**
     * For kind 3, equals, hashCode and toString all delegate to the FrameGeometry so they stay
     * consistent with each other; another adapter is compared by its FrameGeometry.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            3 -> {
                return (target as FrameGeometry).equals(if (other is Adapter) other.target else other)
            }
            else -> {
                return super.equals(other)
            }
        }
    }

    /**
     * Matches subclasses and implementations, not only the exact class. A null cls throws
     * NullPointerException only when the list is not empty.
     */
    fun containsType(cls: Class<*>?): Boolean {
        for (item in (target as ArrayList<x0_2>)) {
            if (cls!!.isAssignableFrom(item.javaClass)) {
                return true
            }
        }
        return false
    }

    /**
     * Needs an exact runtime class match and returns the first such item in list order; a null key
     * never matches, so the result is null.
     */
    fun findByClass(key: Class<*>?): x0_2? {
        for (item in (target as ArrayList<x0_2>)) {
            if (item.javaClass == key) {
                return item
            }
        }
        return null
    }

    /**
     * Builds a new list in the original order each time. For example, asking for an interface
     * returns every item that implements it.
     */
    fun findAllByClass(cls: Class<*>?): ArrayList<x0_2> {
        val list = ArrayList<x0_2>()
        for (item in (target as ArrayList<x0_2>)) {
            if (cls!!.isAssignableFrom(item.javaClass)) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * checkState rejects a second call, so the completer can be set only once per ListFuture. The
     * returned description embeds this adapter's toString.
     */
    override fun setResultCallback(completer: Completer?): Any {
        val future = target as ListFuture
        Preconditions.checkState("The result can only set once!", future.completer == null)
        future.completer = completer
        return "ListFuture[" + this + "]"
    }

    override fun getChildAt(i: Int): View? {
        val layoutManager = target as LayoutManager
        return layoutManager.getChildAt(i)
    }

    /**
     * Mirrors getChildStart: right 200, decor inset 8 and right margin 4 give an end of 212.
     */
    override fun getChildEnd(child: View): Int {
        val layoutParams = child.layoutParams as LayoutParams
        return child.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }

    override fun logAppEvent(bundle: Bundle?) {
        (target as AnalyticsConnector).logEvent("clx", "_ae", bundle)
    }

    /**
     * Kind 2 closes its resource, and kind 13 needs a recording in progress or checkState throws.
     * The code passed to finalizeRecording depends only on whether the recorder has an encoder.
     * Every other kind reports the failure to acquire an input buffer to the MediaEncoder.
     */
    override fun onFailure(th: Throwable?) {
        when (kind) {
            2 -> (target as CloseableResource).close()
            13 -> {
                val recorder = target as VideoRecorder
                Preconditions.checkState(
                    "In-progress recording shouldn't be null",
                    recorder.inProgressRecording != null
                )
                Logger.isLoggable(Log.DEBUG, "Recorder")
                recorder.finalizeRecording(th, if (recorder.encoder == null) 8 else 6)
            }
            else -> (target as MediaEncoder).notifyError("Unable to acquire InputBuffer.", th, 0)
        }
    }

    /**
     * Kind 2 ignores the result. Kind 13 finalizes with whatever error and code the recorder has
     * pending. Other kinds treat the value as an acquired InputBuffer and submit it as the
     * end-of-stream buffer.
     */
    override fun onSuccess(obj: Any?) {
        when (kind) {
            2 -> {
                obj as Void?
            }
            13 -> {
                Logger.isLoggable(Log.DEBUG, "Recorder")
                val recorder = target as VideoRecorder
                recorder.finalizeRecording(recorder.pendingError, recorder.pendingErrorCode)
            }
            else -> {
                val buffer = obj as InputBuffer
                val encoder = target as MediaEncoder
                val timestamp = Clock.now()
                // Each write to the buffer is guarded by the terminated flag, so a buffer that was
                // already submitted or canceled throws IllegalStateException instead of being
                // changed.
                if (buffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // The clock value must be non-negative, or checkArgument throws before the
                // timestamp is stored.
                Preconditions.checkArgument(timestamp >= 0L)
                buffer.timestamp = timestamp
                if (buffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // The timestamp and the end-of-stream flag are set before submit() so that the
                // submitted buffer carries both.
                buffer.endOfStream = true
                buffer.submit()
                // A kind 25 Holder wrapping this adapter is registered on the buffer's termination
                // future and runs on the encoder's executor.
                FutureUtils.addCallback(
                    FutureUtils.wrap(buffer.terminationFuture),
                    Holder(25, this),
                    encoder.executor
                )
            }
        }
    }

    /**
     * For example, a layout width of 1080 with right padding 16 gives 1064.
     */
    override fun getParentEnd(): Int {
        val layoutManager = target as LayoutManager
        return layoutManager.layoutWidth - layoutManager.getPaddingRight()
    }

    /**
     * For kind 3 this matches equals, so equal geometries hash alike; other kinds use identity.
     */
    override fun hashCode(): Int {
        when (kind) {
            3 -> {
                return (target as FrameGeometry).hashCode()
            }
            else -> {
                return super.hashCode()
            }
        }
    }

    /**
     * Scanning happens only when the quirk is present and the device model is listed for the
     * brand, or LargeJpegImageQuirk.e() holds, or the data exceeds 10,000,000 bytes. Otherwise the
     * full array length is returned.
     */
    fun getJpegLength(data: ByteArray): Int {
        if (target as LargeJpegImageQuirk? != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) || LargeJpegImageQuirk.e()
                    || data.size > 10000000)
        ) {
            var end = -1
            // Starts at 2 to skip the two-byte start-of-image marker. A byte of -1 is 0xFF as a
            // signed byte, the prefix of every marker.
            var offset = 2
            // Walks the JPEG segments up to start-of-scan, then looks for the end-of-image marker.
            while (offset + 4 <= data.size) {
                if (data[offset].toInt() != -1) {
                    break
                }
                var index = offset + 2
                // The big-endian length counts its own two bytes, so adding 2 for the marker
                // reaches the next segment. For example, length bytes 0x00 0x10 at offset 2 move
                // the offset to 20.
                val segmentLength = ((data[index].toInt() and 0xff) shl 8) or (data[offset + 3].toInt() and 0xff)
                // At start-of-scan the bytes search for the end-of-image pair, and the length
                // returned ends just past it, which drops any trailing bytes.
                if (data[offset + 1].toInt() == -38) {
                    while (true) {
                        val next = index + 2
                        if (next > data.size) {
                            break
                        }
                        if (data[index].toInt() == -1 && data[index + 1].toInt() == -39) {
                            end = next
                            break
                        }
                        index++
                    }
                    break
                }
                offset += segmentLength + 2
            }
            // Broken segments or a missing end-of-image marker fall back to the full array length.
            return if (end == -1) data.size else end
        }
        return data.size
    }

    /**
     * The lookup and the insert take the lock separately, and the pattern is compiled outside the
     * lock. Two threads can both compile the same regex, and the later put wins. An invalid regex
     * throws PatternSyntaxException and nothing is cached.
     */
    fun getCachedPattern(regex: String): Pattern {
        val cache = target as PatternCache
        val cached = synchronized(cache) {
            (cache.map as LruMap).get(regex)
        }
        var pattern = cached as Pattern?
        if (pattern == null) {
            val compiled: Pattern = Pattern.compile(regex)
            synchronized(cache) {
                (cache.map as LruMap).put(regex, compiled)
            }
            pattern = compiled
        }
        return pattern
    }

    /**
     * Expects target to be the declared map type. For EnumMap<Color, String> the first type
     * argument is Color.class, which keys the new map. A raw type, a wildcard or a type variable
     * argument throws JsonIoException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createEnumMap(): Any {
        val mapType = target as Type

        if (mapType !is ParameterizedType) {
            throw JsonIoException("Invalid EnumMap type: $mapType")
        }
        val enumType = mapType.actualTypeArguments[0]
        if (enumType !is Class<*>) {
            throw JsonIoException("Invalid EnumMap type: $mapType")
        }
        // Any enum type satisfies the compiler; at runtime the map is keyed by enumType.
        return EnumMap<Thread.State, Any?>(enumType as Class<Thread.State>)
    }

    /**
     * The function runs synchronously on the caller's thread, so an exception from it propagates
     * directly instead of producing a failed future.
     */
    override fun apply(t: Any?): ListenableFuture {
        return FutureUtils.immediateFuture((target as MapFunction).apply(t))
    }


    /**
     * Expects the SparseIntArray created for kind 16.
     */
    fun clearCache() {
        (target as SparseIntArray).clear()
    }

    /**
     * Copies the JPEG bytes of a packet; with the metadata quirk, bytes before the start-of-image marker are dropped.
     */
    fun convertToResult(input: PacketInput, imageFormat: Int): Packet {
        val packet = input.packet
        val image = packet.data as ImageFrame
        // The Holder's value can be null, and then the buffer is copied without any marker search.
        val quirk = (target as Holder).value as IncorrectJpegMetadataQuirk?

        var start = 0
        var data: ByteArray

        if (quirk != null) {
            val buffer = image.getPlanes()[0].getBuffer()
            val capacity = buffer.capacity()
            data = ByteArray(capacity)
            (buffer as Buffer).rewind()
            buffer.get(data)
            // In a well-formed file the walk reaches start-of-scan with start still 0, so bytes 0
            // to limit are kept.
            var searchIndex = 2
            var markerIndex = 2
            while (true) {
                if (markerIndex + 4 <= capacity && data[markerIndex].toInt() == -1) {
                    if (data[markerIndex + 1].toInt() != -38) {
                        markerIndex += ((data[markerIndex + 2].toInt() and 0xff) shl 8 or
                                (data[markerIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    // The segments are malformed: look for a start-of-image marker instead.
                    while (true) {
                        val next = searchIndex + 1
                        if (next >= capacity) {
                            start = -1
                            break
                        }
                        // The search begins at index 2. If no start-of-image pair is found, start
                        // becomes -1 and the full capacity copy is returned unchanged.
                        if (data[searchIndex].toInt() == -1 && data[next].toInt() == -40) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }
                data = Arrays.copyOfRange(data, start, buffer.limit())
                break
            }
        } else {
            val buffer = image.getPlanes()[0].getBuffer()
            data = ByteArray(buffer.capacity())
            (buffer as Buffer).rewind()
            buffer.get(data)
        }
        val exif = packet.exif
        // A packet without Exif data throws NullPointerException here, before any Packet is built.
        Objects.requireNonNull(exif)
        return Packet(
            data,
            exif,
            imageFormat,
            packet.size,
            packet.cropRect,
            packet.rotationDegrees,
            packet.transform,
            packet.captureResult
        )
    }

    override fun toString(): String {
        when (kind) {
            3 -> {
                return (target as FrameGeometry).toString()
            }

            else -> {
                return super.toString()
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromSecretKey(encodedKey: ByteArray, keyAccess: SecretKeyAccess?): Adapter {
            if (keyAccess == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return Adapter(14, ByteSequence.copyOf(encodedKey))
        }

        // Counts the chunks of the given size needed for count items.
        @JvmStatic
        fun countChunks(count: Int, chunkSize: Int): Int {
            // For example, count 7 with chunkSize 3 closes chunks after items 3 and 6, and the one
            // leftover item adds a third. A count of 0 gives 0. A chunkSize of 0 or less counts
            // one chunk per item plus one.
            var filled = 0
            var chunks = 0
            for (index in 0 until count) {
                filled++
                if (filled == chunkSize) {
                    chunks++
                    filled = 0
                } else if (filled > chunkSize) {
                    chunks++
                    filled = 1
                }
            }
            if (filled > 0) {
                chunks++
            }
            return chunks
        }

        /**
         * Encodes a YUV packet as JPEG and builds a packet for the cropped image.
         */
        @JvmStatic
        @Throws(CaptureException::class)
        fun convertYuvToJpeg(input: PacketInput): Packet {
            val packet = input.packet
            val image = packet.data as ImageFrame
            val cropRect = packet.cropRect
            val jpegBytes: ByteArray = try {
                // The encoder applies the crop, the quality and the rotation, and its failures are
                // rethrown as CaptureException.
                JpegEncoder.encode(image, cropRect, input.quality, packet.rotationDegrees)
            } catch (e: EncodingException) {
                throw CaptureException("Failed to encode the image to JPEG.", e)
            }
            val exif: ExifData = try {
                val inputStream = ByteArrayInputStream(jpegBytes)
                // Exif is read back from the freshly encoded bytes, so it describes the JPEG
                // produced here rather than the source frame.
                ExifData(ExifReader(inputStream))
            } catch (e: IOException) {
                throw CaptureException("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // For example, crop (100, 50, 740, 530) gives size 640x480, rect (0, 0, 640, 480) and
            // a transform translated by (-100, -50).
            val size = Size(cropRect.width(), cropRect.height())
            val rect = Rect(0, 0, cropRect.width(), cropRect.height())
            val matrix = packet.transform
            // Transforms are relative to the coordinate system defined by the crop rect.
            val rotatedCropMatrix = Matrix(matrix)
            rotatedCropMatrix.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            return Packet(
                jpegBytes,
                exif,
                ImageFormat.JPEG,
                size,
                rect,
                packet.rotationDegrees,
                rotatedCropMatrix,
                packet.captureResult
            )
        }

        @JvmStatic
        fun describeItems(value: Adapter): String {
            return (value.target as ArrayList<x0_2>).map { it.javaClass.simpleName }.joinToString(" | ")
        }
    }
}
