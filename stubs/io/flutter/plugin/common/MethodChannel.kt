// Stand-in for the Flutter engine's platform channels (not served here).
package io.flutter.plugin.common

/** Hands a call sent on a channel name to the handler set for that name. */
class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) { handlers[channel] = handler }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Calls the handler directly with the MethodCall object, whereas Flutter passes calls as
        // encoded bytes between Dart and the platform.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
