// Stand-in for the Sentry Android classes that this code calls; it sends nothing.
package io.sentry.android.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import io.sentry.IScopes
import io.sentry.SentryOptions
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

open class EnvelopeFileObserverIntegration {
    class Lock : AutoCloseable {
        val lock = ReentrantLock()

        fun acquire(): Lock = apply { lock.lock() }

        override fun close() = lock.unlock()
    }

    val startLock = Lock()
    var isClosed = false
    var observedPath: String? = null

    /**
     * Only records the path; Sentry's integration starts watching it with a file observer.
     */
    open fun startOutboxSender(scopes: IScopes, options: SentryOptions, path: String) {
        observedPath = path
    }
}

class ScreenshotEventProcessor {
    fun captureScreenshot(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}

class BuildInfoProvider

class AndroidContinuousProfiler {
    val isClosed = AtomicBoolean()
}
