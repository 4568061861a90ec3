package session

import android.hardware.camera2.CameraCaptureSession

/** Forwards capture results to the camera2 [callback]. */
class CaptureCallbackAdapter(val callback: CameraCaptureSession.CaptureCallback)
