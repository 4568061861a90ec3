// Stand-in for the flutter-webrtc plugin's result and event-sink wrappers.
package com.cloudwebrtc.webrtc.utils

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class AnyThreadResult(val result: MethodChannel.Result) {
    companion object {
        fun a(wrapper: AnyThreadResult, code: String, message: String?, details: Any?) =
            wrapper.result.error(code, message, details)
    }
}

class AnyThreadSink(val sink: EventChannel.EventSink) {
    companion object {
        fun b(wrapper: AnyThreadSink, code: String, message: String?, details: Any?) =
            wrapper.sink.error(code, message, details)
    }
}
