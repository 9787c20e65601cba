/*
 * Drives MainActivity from a test as Dart would: launch builds it with the sensor's address set,
 * call sends a channel call whose answer lands in a Reply, and await pumps the main looper until
 * that answer arrives. networkCallback lets a test fire the connectivity events that a join waits
 * on.
 */
package com.bzigo

import android.net.ConnectivityManager
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the app answered a call, and how often. */
class Reply : MethodChannel.Result {
    /**
     * Volatile so that until, polling from the test thread, sees an answer written on another
     * thread.
     */
    @Volatile var answer: String? = null
    @Volatile var count = 0

    /**
     * A null success reads "null", so answer is set for every kind of reply; errors read "code:
     * message".
     */
    override fun success(result: Any?) = answered("$result")
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answered("$errorCode: $errorMessage")
    override fun notImplemented() = answered("not implemented")

    @Synchronized
    private fun answered(text: String) {
        answer = text
        count++
    }
}

/** Plays the Dart side of the app's Wi-Fi channel, and the Android host's part in joining a network. */
object DartSide {
    fun launch(sensorAddress: String): MainActivity {
        System.setProperty("sensor.address", sensorAddress)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun call(activity: MainActivity, method: String, vararg args: Pair<String, String>) = Reply().also {
        activity.flutterEngine.dartExecutor.binaryMessenger.send(MainActivity.CHANNEL, MethodCall(method, mapOf(*args)), it)
    }

    /** The callback that the join call registered with the connectivity manager. */
    fun networkCallback(activity: MainActivity): ConnectivityManager.NetworkCallback =
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    fun until(condition: () -> Boolean) {
        // Gives up silently after ten seconds, and the caller's assertions then fail on the unmet
        // state.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle runs tasks still queued when the condition turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun await(reply: Reply) = reply.also { until { reply.answer != null } }

    fun preferences(activity: MainActivity) = activity.getSharedPreferences("FlutterSharedPreferences", 0).all
}
