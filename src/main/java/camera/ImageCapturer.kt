package camera

import java.util.concurrent.Executor

/** Takes pictures, whose bytes [takePicture] returns, and saves them to files. */
class ImageCapturer(private val takePicture: () -> ByteArray) {
    fun capture(options: CaptureOptions, executor: Executor, callback: OnImageSavedCallback) = executor.execute {
        try {
            options.file.writeBytes(takePicture())
            callback.onSaved(options.file)
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
