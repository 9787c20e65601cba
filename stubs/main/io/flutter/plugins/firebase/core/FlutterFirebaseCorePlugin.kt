// Stand-in for the Flutter Firebase core plugin: m() completes with the app's name and options.
package io.flutter.plugins.firebase.core

import completion.CompletionSource
import platform.AppInstance

class FlutterFirebaseCorePlugin {
    companion object {
        @JvmStatic
        fun m(plugin: FlutterFirebaseCorePlugin?, app: AppInstance?, completion: CompletionSource?) {
            completion!!.setResult(mapOf("name" to app!!.name, "options" to app.options))
        }
    }
}
