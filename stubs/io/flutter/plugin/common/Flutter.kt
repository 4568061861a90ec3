// Stand-in for the parts of Flutter's io.flutter.plugin.common that this code calls.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}

class EventChannel {
    interface EventSink {
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
