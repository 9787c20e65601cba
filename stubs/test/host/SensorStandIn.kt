// Host stand-in for the sensor's captive page: an HTTP server on 127.0.0.1. GET /captive lists the networks it
// is given after the word "acme" (no list at all when it has none); POST /wifisave takes the form fields s and p,
// and refuses an empty network name with 400.
package host

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class SensorStandIn(private val networks: List<String>) : AutoCloseable {
    /** The form fields of each accepted POST /wifisave. */
    val received = ArrayList<Map<String, String?>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val address get() = "127.0.0.1:${server.address.port}"

    init {
        server.createContext("/captive") { exchange ->
            val list = networks.joinToString("") { "<input type=\"radio\" name=\"s\" value=\"$it\">" }
            val page = "<html><body>" + (if (networks.isEmpty()) "No networks" else "<form class=\"acme\">$list</form>") + "</body></html>"
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        server.createContext("/wifisave") { exchange ->
            val form = Uri.parse("?" + exchange.requestBody.readBytes().decodeToString())
            val fields = mapOf("s" to form.getQueryParameter("s"), "p" to form.getQueryParameter("p"))
            val ok = !fields["s"].isNullOrEmpty()
            if (ok) synchronized(received) { received.add(fields) }
            exchange.sendResponseHeaders(if (ok) 200 else 400, -1)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
