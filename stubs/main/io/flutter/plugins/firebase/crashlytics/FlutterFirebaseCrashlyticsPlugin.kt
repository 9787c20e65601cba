// Stand-in for the Flutter Firebase Crashlytics plugin: e() completes with whether collection is on for the app.
package io.flutter.plugins.firebase.crashlytics

import completion.CompletionSource
import platform.AppInstance

class FlutterFirebaseCrashlyticsPlugin {
    val collectionEnabled = HashMap<String, Boolean>()

    companion object {
        @JvmStatic
        fun e(plugin: FlutterFirebaseCrashlyticsPlugin?, completion: CompletionSource?, app: AppInstance?) {
            val enabled = plugin!!.collectionEnabled[app!!.name] ?: true
            completion!!.setResult(mapOf("isCrashlyticsCollectionEnabled" to enabled))
        }
    }
}
