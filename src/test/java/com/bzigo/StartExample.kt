/*
 * Runs the start flow once against a SensorStandIn that offers two networks, and prints each
 * step's result rather than asserting it.
 */
package com.bzigo

import host.SensorStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetwork

/** The app's start (see README): joins the sensor stand-in, reads its networks, then sends it credentials. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() = SensorStandIn(listOf("Home", "Neighbour")).use { sensor ->
        val activity = DartSide.launch(sensor.address)
        val joined = DartSide.call(activity, "connectToSensor", "ssid" to "ACME-Sensor")
        // Comes after call, since networkCallback needs the callback that the join registered.
        DartSide.networkCallback(activity).onAvailable(ShadowNetwork.newInstance(1))
        println("join: " + DartSide.await(joined).answer)
        println("preferences: " + DartSide.preferences(activity))
        // Awaited in one step, since sending credentials needs no further network event.
        val sent = DartSide.await(DartSide.call(activity, "sendCredentials", "ssid" to "Home", "password" to "secret"))
        println("credentials: " + sent.answer)
        println("sensor received: " + sensor.received)
    }
}
