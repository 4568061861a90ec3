// Stand-in for the flutter-webrtc plugin's result and event-sink wrappers.
package com.cloudwebrtc.webrtc.utils

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class AnyThreadResult(val result: MethodChannel.Result) {
    /**
     * Replies on the calling thread; the plugin's class posts to the main thread.
     */
    fun error(code: String, message: String?, details: Any?) = result.error(code, message, details)
}

class AnyThreadSink(val sink: EventChannel.EventSink) {
    fun error(code: String, message: String?, details: Any?) = sink.error(code, message, details)
}
