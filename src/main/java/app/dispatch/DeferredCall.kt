/*
 * Packs a deferred action into a Runnable: each constructor stores a receiver, up to three
 * arguments and an integer kind, and run() casts those slots back to the types that kind expects
 * and makes the matching call. Nothing happens until run() is invoked, and nothing is returned;
 * results travel through the callbacks, handlers, latches and references passed in. The kinds
 * cover error replies to result objects, audio prewarming, Sentry outbox startup, profile chunks
 * and screenshots, file saving and viewing, a ringtone picker and camera capture callbacks. A
 * mismatch between kind and the stored types fails with ClassCastException inside run(), not at
 * construction.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.view.Window

import app.media.CameraHandlerHolder
import app.media.ErrorRunnable
import app.media.ResultRunnable

import camera.CaptureOptions
import camera.ImageCapturer
import camera.OnImageSavedCallback

import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink

import files.FileSaver
import files.FileViewer

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.ProfileChunk
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.AndroidContinuousProfiler
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.ScreenshotEventProcessor
import io.sentry.android.core.internal.util.FirstDrawDoneListener

import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import org.webrtc.audio.AudioProcessingOptions
import org.webrtc.audio.JavaAudioDeviceModule

import reply.ReplyHandler
import ringtone.RingtonePicker
import session.CaptureCallbackAdapter

/** Runs one of several deferred calls, chosen by [kind], on [receiver] with up to three arguments. */
class DeferredCall : Runnable {
    /**
     * Selects the branch of run(): values 0 through 15 have their own branches, and any other
     * value, negative or larger, falls through to the capture-failure branch.
     */
    val kind: Int
    /**
     * Target of the call; it is cast in run() to the type its kind requires, so a wrong pairing
     * only surfaces when run() executes.
     */
    val receiver: Any?
    val secondArg: Any?
    val thirdArg: Any?
    val firstArg: Any?

    constructor(integration: EnvelopeFileObserverIntegration, scopes: IScopes, options: SentryOptions, path: String) {
        // Fixed kind for this constructor, with the path placed in firstArg and the scopes and
        // options in the slots the outbox branch reads.
        kind = 7
        receiver = integration
        secondArg = scopes
        thirdArg = options
        firstArg = path
    }

    /**
     * The caller must match kind to the slot order and types run() expects; for example, kind 0
     * needs a ResultRelay receiver, a String code as firstArg and an optional String message as
     * secondArg.
     */
    constructor(receiver: Any?, firstArg: Any?, secondArg: Any?, thirdArg: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Stores the same slots as the general constructor; a call whose first argument is statically
     * a String resolves to this overload as the more specific one.
     */
    constructor(receiver: Any?, firstArg: String?, secondArg: Any?, thirdArg: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.secondArg = secondArg
        this.firstArg = firstArg
        this.thirdArg = thirdArg
    }

    override fun run() {
        when (kind) {
            // Error kinds 0, 2, 3, 5 and 6 share one shape: firstArg is the error code, secondArg
            // an optional message and thirdArg opaque details passed through unchanged.
            0 -> (receiver as ResultRelay).delegate.error(firstArg as String, secondArg as String?, thirdArg)
            1 -> {
                val javaAudioDeviceModule = receiver as JavaAudioDeviceModule
                val audioProcessingOptions = firstArg as AudioProcessingOptions
                val cameraHandlerHolder = secondArg as CameraHandlerHolder
                val result = thirdArg as MethodChannel.Result
                // Both outcomes are posted to this handler, so the result is answered on the
                // handler's thread, not on the thread running this branch.
                val handler = cameraHandlerHolder.handler
                try {
                    javaAudioDeviceModule.prewarmRecording(audioProcessingOptions)
                    handler.post(ResultRunnable(result, 1))
                } catch (th: Throwable) {
                    // Catching Throwable turns even Error subclasses from prewarming into an error
                    // reply instead of letting them escape run().
                    handler.post(ErrorRunnable(result, th, 1))
                }
            }
            2 -> (receiver as MethodChannel.Result).error(firstArg as String, secondArg as String?, thirdArg)
            3 -> (receiver as ReplyHandler).delegate.error(firstArg as String, secondArg as String?, thirdArg)
            // Kind 4 forwards the three arguments and reports nothing itself; any outcome has to
            // come through the OnImageSavedCallback.
            4 -> (receiver as ImageCapturer).capture(firstArg as CaptureOptions, secondArg as Executor, thirdArg as OnImageSavedCallback)
            5 -> (receiver as AnyThreadResult).error(firstArg as String, secondArg as String?, thirdArg)
            6 -> (receiver as AnyThreadSink).error(firstArg as String, secondArg as String?, thirdArg)
            7 -> {
                val integration = receiver as EnvelopeFileObserverIntegration
                val scopes = secondArg as IScopes
                val options = thirdArg as SentryOptions
                val path = firstArg as String
                // Holding startLock across the closed check and the start keeps the two together
                // against other code that takes the same lock.
                val lock = integration.startLock
                lock.acquire()
                try {
                    // startOutboxSender is skipped while integration.isClosed is true, but the lock
                    // is still taken and released.
                    if (!integration.isClosed) {
                        integration.startOutboxSender(scopes, options, path)
                    }
                } catch (th: Throwable) {
                    try {
                        // On failure the lock is closed before rethrowing, and a second failure
                        // from close is attached as suppressed, so the caller sees the original
                        // error.
                        lock.close()
                    } catch (th2: Throwable) {
                        th.addSuppressed(th2)
                    }
                    throw th
                }
                // Success path release; together with the catch block, the lock is closed once on
                // either path.
                lock.close()
            }
            8 -> {
                val profiler = receiver as AndroidContinuousProfiler
                val iScopes = firstArg as IScopes
                val chunkData = secondArg as ProfileChunk.Builder
                val sentryOptions = thirdArg as SentryOptions
                // The chunk is built and captured only while profiler.isClosed reads false.
                // Otherwise the chunk data is dropped.
                if (!profiler.isClosed.get()) {
                    val profileChunk =
                        ProfileChunk(
                            chunkData.profilerId,
                            chunkData.chunkId,
                            chunkData.traceFile,
                            chunkData.measurements,
                            chunkData.timestamp,
                            chunkData.platform,
                            sentryOptions,
                        )
                    // contentType is assigned after construction because the ProfileChunk
                    // constructor does not take it.
                    profileChunk.contentType = chunkData.contentType
                    // The chunk is captured only after contentType has been copied onto it.
                    iScopes.captureProfileChunk(profileChunk)
                }
            }
            9 -> {
                val screenshotHandler = receiver as ScreenshotEventProcessor
                // The screenshot result is handed back through this reference, which a thread
                // waiting on the latch can read once it opens.
                val screenshot = firstArg as AtomicReference<Any?>
                val activity = secondArg as Activity
                val countDownLatch = thirdArg as CountDownLatch
                try {
                    screenshot.set(screenshotHandler.captureScreenshot(activity))
                } finally {
                    // Counting down in finally opens the latch even when captureScreenshot throws,
                    // so a waiter is not left blocked; the reference then keeps its earlier value.
                    countDownLatch.countDown()
                }
            }
            10 -> {
                val activityWindow = receiver as Window
                val activityWindowCallback = firstArg as Window.Callback
                val fullScreenshotRunnable = secondArg as Runnable
                val buildInfoProvider = thirdArg as BuildInfoProvider
                // peekDecorView does not create a decor view; when none exists yet, the callback
                // is left unchanged and no draw listener is registered.
                val decorView = activityWindow.peekDecorView()
                if (decorView != null) {
                    // The window callback is set to firstArg first, then fullScreenshotRunnable is
                    // registered to run after the decor view's next draw.
                    activityWindow.setCallback(activityWindowCallback)
                    FirstDrawDoneListener.registerForNextDraw(decorView, fullScreenshotRunnable, buildInfoProvider)
                }
            }
            11 -> {
                val bitmapView = receiver as View
                val canvas = firstArg as Canvas
                val iLogger = secondArg as ILogger
                val countDownLatch = thirdArg as CountDownLatch
                try {
                    // A draw failure is logged rather than rethrown, so control still reaches the
                    // count-down below.
                    bitmapView.draw(canvas)
                } catch (th2: Throwable) {
                    try {
                        iLogger.log(
                            SentryLevel.ERROR,
                            "Taking screenshot failed (view.draw).",
                            th2,
                        )
                    } catch (th3: Throwable) {
                        // If logging itself throws, the latch is counted down before that
                        // exception propagates, so every exit path releases the waiting thread
                        // exactly once.
                        countDownLatch.countDown()
                        throw th3
                    }
                }
                countDownLatch.countDown()
            }
            12 -> {
                val fileSaver = receiver as FileSaver
                val methodResult = secondArg as MethodChannel.Result
                val fileName = firstArg as String
                val bytes = thirdArg as ByteArray
                // A failed write is reported as an error instead of the saved name.
                runCatching {
                    // The error code is the exception's simple class name and the message its
                    // text, with null details; reply runs only when write returns without
                    // throwing, and it gets the same fileName.
                    fileSaver.write(fileName, bytes)
                }.onFailure { methodResult.error(it.javaClass.simpleName, it.message, null) }
                    .onSuccess { fileSaver.reply(methodResult, fileName) }
            }
            13 -> {
                val activity = receiver as Activity
                val uri = firstArg as Uri
                val reporter: ResultReporter = secondArg as FileViewer
                val result = thirdArg as MethodChannel.Result
                // If startActivity throws, for example when no app handles the URI, finish is
                // never reached and the exception leaves run(); otherwise finish runs right after
                // the launch, without waiting for the viewer.
                activity.startActivity(Intent("android.intent.action.VIEW", uri))
                reporter.finish(result, null)
            }
            14 -> {
                val activity = receiver as Activity
                val picker = secondArg as RingtonePicker
                val ringtoneKind = firstArg as String
                val methodCall = thirdArg as MethodCall
                val intent = Intent("android.intent.action.RINGTONE_PICKER")
                // Lowercasing with Locale.ROOT makes the match independent of device locale; for
                // example, "Alarm" maps to TYPE_ALARM and any unknown string maps to TYPE_ALL.
                val lowerCase: String = ringtoneKind.lowercase(Locale.ROOT)
                val ringtoneType = when (lowerCase) {
                    "ringtone" -> RingtoneManager.TYPE_RINGTONE
                    "notification" -> RingtoneManager.TYPE_NOTIFICATION
                    "alarm" -> RingtoneManager.TYPE_ALARM
                    else -> RingtoneManager.TYPE_ALL
                }
                intent.putExtra("android.intent.extra.ringtone.TYPE", ringtoneType)
                intent.putExtra(
                    "android.intent.extra.ringtone.EXISTING_URI",
                    methodCall.argument<String>("existingUri")?.let { Uri.parse(it) },
                )
                intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true)
                intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true)
                // The chosen ringtone comes back to the activity's onActivityResult under
                // picker.requestCode, which ties the answer to this request.
                activity.startActivityForResult(intent, picker.requestCode)
            }
            // Kind 15 and the fallback forward to the adapter's wrapped callback; because every
            // unlisted kind lands in onCaptureFailed, its slots must hold a session, a request and
            // a CaptureFailure.
            15 -> (receiver as CaptureCallbackAdapter).callback.onCaptureCompleted(firstArg as CameraCaptureSession, secondArg as CaptureRequest, thirdArg as TotalCaptureResult)
            else -> (receiver as CaptureCallbackAdapter).callback.onCaptureFailed(firstArg as CameraCaptureSession, secondArg as CaptureRequest, thirdArg as CaptureFailure)
        }
    }
}
