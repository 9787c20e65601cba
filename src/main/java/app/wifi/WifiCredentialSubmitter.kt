/*
 * Posts the chosen network name and password to the sensor's save endpoint and reports the HTTP
 * outcome back to Flutter. The connection is opened without a Network object, so it travels over
 * whatever network the process is bound to, normally the sensor network bound earlier by the
 * availability callback. Whatever happens, the process binding is cleared at the end.
 */
package app.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import com.bzigo.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WifiCredentialSubmitter(
    private val ssid: String,
    private val password: String,
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) {

    suspend fun submit() {
        try {
            val commandUrl = URL("http://${MainActivity.sensorAddress}/wifisave")
            val connection = commandUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded"
            )

            // Form-encodes the fields, e.g. ssid "Home" and password "a b" give "s=Home&p=a%20b".
            val data = Uri.Builder()
                .appendQueryParameter("s", ssid)
                .appendQueryParameter("p", password)
                .build()
                .encodedQuery

            connection.outputStream.use { output ->
                output.write(data?.toByteArray())
            }

            // Reading the status code sends the request and waits for the reply.
            val responseCode = connection.responseCode
            connection.disconnect()
            withContext(Dispatchers.Main) {
                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // reported as HTTP_ERROR.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    activity.disconnectWifi()
                    result.success("Credentials submitted successfully")
                    activity.resultSent = true
                } else {
                    result.error("HTTP_ERROR", "Received HTTP error: $responseCode", null)
                    activity.resultSent = true
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                result.error("CONNECTION_ERROR", "Failed to connect to device: ${e.message}", null)
                activity.resultSent = true
            }
        } finally {
            // Runs on success, error and exception alike, so later traffic is no longer forced
            // onto the sensor network.
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.bindProcessToNetwork(null)
        }
    }
}
