/*
 * Checks the Wi-Fi channel end to end against a SensorStandIn on a local port. Joining should save
 * the sensor's network list and bind the process to the sensor network, and a failed join should
 * answer once. Sending credentials should post them to the sensor and unbind the process, and the
 * outcome decides whether the join's callback is released.
 */
package com.bzigo

import android.net.ConnectivityManager
import host.SensorStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class WifiTest {
    /**
     * Set by join so that stopSensor can close the server; it stays null in tests that start none.
     */
    private var sensor: SensorStandIn? = null

    @After
    fun stopSensor() = sensor?.close() ?: Unit

    private fun join(networks: List<String>): Pair<MainActivity, Reply> {
        // The server starts first because its chosen port goes into the address that the activity
        // is launched with.
        val activity = DartSide.launch(SensorStandIn(networks).also { sensor = it }.address)
        val reply = DartSide.call(activity, "connectToSensor", "ssid" to "ACME-1", "password" to "sensorpass")
        DartSide.networkCallback(activity).onAvailable(ShadowNetwork.newInstance(7))
        return activity to DartSide.await(reply)
    }

    private fun connectivity(activity: MainActivity) = activity.getSystemService(ConnectivityManager::class.java)

    @Test
    fun joinSavesTheSensorsNetworksOnce() {
        val (activity, reply) = join(listOf("Home", "Office"))
        assertEquals("SSIDs saved", reply.answer)
        assertEquals(1, reply.count)
        val preferences = DartSide.preferences(activity)
        // Networks are stored comma-joined, in the order the captive page lists them.
        assertEquals("Home,Office", preferences["flutter.ssids"])
        assertEquals(true, preferences["flutter.doneWIFI"])
        assertEquals(true, preferences["flutter.nativeWifiConnected"])
        assertEquals(ShadowNetwork.newInstance(7), connectivity(activity).boundNetworkForProcess)
    }

    @Test
    fun joinWithoutNetworkListReportsNone() {
        val (activity, reply) = join(emptyList())
        assertEquals("ERROR: No wifi networks found", reply.answer)
        assertNull(DartSide.preferences(activity)["flutter.ssids"])
    }

    @Test
    fun unavailableSensorNetworkIsReportedOnce() {
        // Port 1 has no listener, and no sensor is started, so sensor stays null.
        val activity = DartSide.launch("127.0.0.1:1")
        val reply = DartSide.call(activity, "connectToSensor", "ssid" to "ACME-1")
        DartSide.networkCallback(activity).onUnavailable()
        // A second onUnavailable checks that the call is not answered twice.
        DartSide.networkCallback(activity).onUnavailable()
        assertEquals("UNAVAILABLE: Acme Sensor connection failed.", reply.answer)
        assertEquals(1, reply.count)
    }

    @Test
    fun credentialsReachTheSensorAndReleaseItsNetwork() {
        val (activity, _) = join(listOf("Home"))
        // The & and the space check the form encoding, since the sensor must decode the exact
        // password.
        val reply = DartSide.await(DartSide.call(activity, "sendCredentials", "ssid" to "Home", "password" to "p&ss w"))
        assertEquals("Credentials submitted successfully", reply.answer)
        assertEquals(listOf(mapOf("s" to "Home", "p" to "p&ss w")), sensor!!.received)
        assertTrue(shadowOf(connectivity(activity)).networkCallbacks.isEmpty())
        // The unbinding may come through the looper, so until pumps it before the check.
        DartSide.until { connectivity(activity).boundNetworkForProcess == null }
        assertNull(connectivity(activity).boundNetworkForProcess)
    }

    @Test
    fun refusedCredentialsReportTheStatus() {
        val (activity, _) = join(listOf("Home"))
        val reply = DartSide.await(DartSide.call(activity, "sendCredentials", "ssid" to "", "password" to "x"))
        assertEquals("HTTP_ERROR: Received HTTP error: 400", reply.answer)
        // A refused submission leaves the join's callback registered, unlike a successful one.
        assertEquals(1, shadowOf(connectivity(activity)).networkCallbacks.size)
        DartSide.until { connectivity(activity).boundNetworkForProcess == null }
        assertNull(connectivity(activity).boundNetworkForProcess)
    }
}
