package app.dispatch

import io.flutter.plugin.common.MethodChannel

/** Reports the value of a finished call to its result. */
interface ResultReporter {
    fun finish(result: MethodChannel.Result, value: Any?)
}
