package camera

import java.io.File

/** The callback that [ImageCapturer] reports a saved picture, or the failure, to. */
interface OnImageSavedCallback {
    fun onSaved(file: File)
    fun onError(exception: Exception)
}
