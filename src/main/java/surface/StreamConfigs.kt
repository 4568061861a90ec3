package surface

import android.hardware.camera2.CameraMetadata

/** Stream settings shared by the stream combinations. */
object StreamConfigs {
    const val defaultOption = CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT
}
