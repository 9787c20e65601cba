/*
 * Connects to the sensor's access point once Android reports the requested network, then fetches
 * the sensor's captive page over that network and keeps the network names listed there for the
 * Flutter side. Flags and results go into the same preferences file the Flutter plugin reads,
 * under its "flutter." key prefix. One MethodChannel reply is sent per request, guarded by the
 * activity's shared resultSent flag, which the submitter and other callbacks also set.
 */
package app.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.bzigo.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkAvailabilityCallback(
    private val connectivityManager: ConnectivityManager,
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) : ConnectivityManager.NetworkCallback() {

    /**
     * Runs when the requested network connects; the preference flag is written first and the page
     * fetch then runs on an IO coroutine so the callback thread is not blocked.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)

        // Bind the process to the device's network
        connectivityManager.bindProcessToNetwork(network)

        // Store a flag in shared preferences to signal that the connection was successful
        val sharedPref = activity.applicationContext.getSharedPreferences(
            "FlutterSharedPreferences", Context.MODE_PRIVATE
        )
        // commit() writes synchronously, so the connected flag is on disk before the page fetch
        // begins.
        with(sharedPref.edit()) {
            putBoolean("flutter.nativeWifiConnected", true)
            commit()
        }


        // Perform network operations off the main thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Create a URL object for the captive portal page
                val url = URL("http://${MainActivity.sensorAddress}/captive")

                // Opening through the Network object pins this request to the sensor's network,
                // independent of the process binding.
                val connection = network.openConnection(url) as HttpURLConnection
                connection.requestMethod = "GET"
                connection.instanceFollowRedirects = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000

                // The whole body is read into memory; an HTTP error status makes inputStream
                // throw, which lands in the catch block below.
                val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
                connection.disconnect()

                // Find the starting index of the SSID list
                val startIndex = responseBody.indexOf("acme")
                var success = false

                // If the marker text is absent, no names are parsed and the request fails with "No
                // wifi networks found".
                if (startIndex != -1) {
                    val trimmedResponse = responseBody.substring(startIndex)
                    // Captures each input tag's value attribute after the marker, e.g. <input
                    // type="radio" value="Home"> gives Home.
                    val regex = "<input [^>]*value=\"([^\"]+)\"".toRegex()
                    val ssids = regex.findAll(trimmedResponse).map { it.groups[1]!!.value }.toList()
                    // Names are comma-joined, e.g. Home and Office give "Home,Office"; no match
                    // gives an empty string, still saved.
                    val ssidString = ssids.joinToString(",")

                    // Store this SSID string in shared preferences
                    val sharedPref = activity.applicationContext.getSharedPreferences(
                        "FlutterSharedPreferences", Context.MODE_PRIVATE
                    )
                    with(sharedPref.edit()) {
                        putString("flutter.ssids", ssidString)
                        putBoolean("flutter.doneWIFI", true)
                        success = commit()
                    }

                    // The reply must go out on the main thread, and only if no other path has
                    // already answered.
                    withContext(Dispatchers.Main) {
                        // Check if preference write was successful
                        if (success) {
                            if (!activity.resultSent) {
                                result.success("SSIDs saved")
                                activity.resultSent = true
                            }
                        } else {
                            if (!activity.resultSent) {
                                result.error("ERROR", "Failed to write shared preferences", null)
                                activity.resultSent = true
                            }
                        }
                    }

                    // These pending fields are set even when a reply was just sent above.
                    activity.resultPending = true
                    activity.pendingResult = result
                    activity.pendingResultValue = "Connected to ACME-$responseBody"
                } else {
                    withContext(Dispatchers.Main) {
                        if (!activity.resultSent) {
                            result.error("ERROR", "No wifi networks found", null)
                            activity.resultSent = true
                        }
                    }
                }
            } catch (e: Exception) {

                withContext(Dispatchers.Main) {
                    if (!activity.resultSent) {
                        result.error(
                            "ERROR",
                            "Failed to check captive portal: ${e.message}",
                            null
                        )
                        activity.resultSent = true
                    }
                }
            }
        }
    }

    /**
     * Called when the network request cannot be satisfied; it answers with UNAVAILABLE unless a
     * reply already went out.
     */
    override fun onUnavailable() {
        super.onUnavailable()
        if (!activity.resultSent) {
            result.error(
                "UNAVAILABLE",
                "Acme Sensor connection failed.",
                null
            )
            activity.resultSent = true
        }
    }
}
