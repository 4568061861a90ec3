package app.media

import io.flutter.plugin.common.MethodChannel

/** Replies success with no value to [result]; [kind] is a kind as in MediaDefaults. */
class ResultRunnable(val result: MethodChannel.Result, val kind: Int) : Runnable {
    override fun run() = result.success(null)
}
