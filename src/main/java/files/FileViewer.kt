package files

import app.dispatch.ResultReporter
import io.flutter.plugin.common.MethodChannel

/** Replies success with the value once a file has been opened for viewing. */
class FileViewer : ResultReporter {
    override fun finish(result: MethodChannel.Result, value: Any?) = result.success(value)
}
