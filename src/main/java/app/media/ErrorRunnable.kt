package app.media

import io.flutter.plugin.common.MethodChannel

/** Replies [throwable] to [result] as an error; [kind] is a kind as in MediaDefaults. */
class ErrorRunnable(val result: MethodChannel.Result, val throwable: Throwable, val kind: Int) : Runnable {
    override fun run() = result.error(throwable.javaClass.simpleName, throwable.message, null)
}
