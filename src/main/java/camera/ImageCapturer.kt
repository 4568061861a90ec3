package camera

import android.hardware.camera2.CameraDevice
import java.util.concurrent.Executor

/** Takes pictures from [camera], whose bytes [takePicture] returns, and saves them to files. */
class ImageCapturer(val camera: CameraDevice, private val takePicture: () -> ByteArray) {
    fun capture(options: CaptureOptions, executor: Executor, callback: OnImageSavedCallback) = executor.execute {
        try {
            options.file.writeBytes(takePicture())
            callback.onSaved(options.file)
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
