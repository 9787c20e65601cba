// Stand-in for Flutter's method channels: handlers are kept by channel name, and the Dart side (a run or a test)
// sends a call to a channel with BinaryMessenger.send.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Plays the Dart side: delivers [call] to the handler of [channel], or answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // A handler's exception reaches the caller here, whereas Flutter's channel catches it and
        // answers with an error.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodCall(val method: String, val arguments: Map<String, Any?>?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }
}

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
    }
}
