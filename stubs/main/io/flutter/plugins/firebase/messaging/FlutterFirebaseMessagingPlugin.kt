// Stand-in for the Flutter Firebase Messaging plugin: p() sets auto-init from the arguments and completes with it.
package io.flutter.plugins.firebase.messaging

import completion.CompletionSource

class FlutterFirebaseMessagingPlugin {
    var autoInitEnabled = false

    companion object {
        @JvmStatic
        fun p(plugin: FlutterFirebaseMessagingPlugin?, arguments: Map<*, *>?, completion: CompletionSource?) {
            plugin!!.autoInitEnabled = arguments!!["enabled"] as Boolean
            completion!!.setResult(mapOf("isAutoInitEnabled" to plugin.autoInitEnabled))
        }
    }
}
