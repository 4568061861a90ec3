package app.media

import android.os.Handler

/** Holds the [handler] that camera replies are posted to. */
class CameraHandlerHolder(val handler: Handler)
