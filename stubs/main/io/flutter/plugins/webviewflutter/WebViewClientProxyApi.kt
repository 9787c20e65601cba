// Stand-in for the Flutter web-view plugin's client proxy: both clients (j, o) tell the proxy, which keeps what it
// would send to Dart, of a request to load a URL.
package io.flutter.plugins.webviewflutter

import android.webkit.WebResourceRequest
import android.webkit.WebView

class WebViewClientProxyApi {
    val loadRequests = ArrayList<Triple<Any, WebView?, WebResourceRequest?>>()

    class WebViewClientCompatImpl(val api: WebViewClientProxyApi) {
        companion object {
            @JvmStatic
            fun j(impl: WebViewClientCompatImpl?, view: WebView?, request: WebResourceRequest?) {
                impl!!.api.loadRequests.add(Triple(impl, view, request))
            }
        }
    }

    class WebViewClientImpl(val api: WebViewClientProxyApi) {
        companion object {
            @JvmStatic
            fun o(impl: WebViewClientImpl?, view: WebView?, request: WebResourceRequest?) {
                impl!!.api.loadRequests.add(Triple(impl, view, request))
            }
        }
    }
}
