/*
 * Runs DeferredCall with a receiver, arguments and usually a trailing kind number, then checks the
 * effect through Robolectric shadows, Mockito mocks, the SDK stubs or the Replies recorder. Kinds
 * 0, 2, 3, 5 and 6 relay an error; 1 prewarms audio; 4 captures a picture; 8 to 11 drive Sentry
 * helpers; 12 to 14 save or view files and pick ringtones; 15 and 16 forward camera results. Where
 * work is posted, the main looper must be idled before asserting.
 */
package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import com.android.internal.policy.PhoneWindow
import app.media.CameraHandlerHolder
import camera.CaptureOptions
import camera.ImageCapturer
import camera.OnImageSavedCallback
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import files.FileSaver
import files.FileViewer
import io.flutter.plugin.common.EventChannel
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
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.audio.AudioProcessingOptions
import org.webrtc.audio.JavaAudioDeviceModule
import reply.ReplyHandler
import ringtone.RingtonePicker
import session.CaptureCallbackAdapter

/**
 * Robolectric supplies activities and a main looper whose posted tasks wait until idled.
 */
@RunWith(RobolectricTestRunner::class)
class DeferredCallTest {
    /**
     * A fresh directory per test, deleted afterwards.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Serves as both result and event sink; a success is stored as a one-item list, an error as a
     * three-item list.
     */
    class Replies : MethodChannel.Result, EventChannel.EventSink {
        val replies = ArrayList<List<Any?>>()
        override fun success(result: Any?) { replies.add(listOf(result)) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            replies.add(listOf(errorCode, errorMessage, errorDetails))
        }
    }

    /**
     * Collects captured profile chunks, empty at the start of each test.
     */
    private val scopes = object : IScopes {
        val chunks = ArrayList<ProfileChunk>()
        override fun captureProfileChunk(chunk: ProfileChunk) { chunks.add(chunk) }
    }

    /**
     * setup() runs create through visible, so the decor view gets a real size; the create-only
     * activity in screenshotFailureStillReleasesTheLatch does not.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Without this, handler posts stay queued and their replies never show.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Ten cases, five kinds times a present or null message, each giving exactly one error reply
     * with code, message and details unchanged.
     */
    @Test fun errorKindsReplyCodeMessageAndDetails() {
        for (kind in listOf(0, 2, 3, 5, 6)) {
            for (message in listOf("message", null)) {
                val out = Replies()
                // Only kind 2 reaches else and gets the recorder unwrapped.
                val receiver: Any = when (kind) {
                    0 -> ResultRelay(out)
                    3 -> ReplyHandler(out)
                    5 -> AnyThreadResult(out)
                    6 -> AnyThreadSink(out)
                    else -> out
                }
                DeferredCall(receiver, "CODE", message, 42, kind).run()
                assertEquals(listOf(listOf("CODE", message, 42)), out.replies)
            }
        }
    }

    /**
     * prewarmRecording must run at once with the same options, while the null success is posted to
     * the holder's handler and appears only after idling.
     */
    @Test fun prewarmRepliesOnTheHoldersHandler() {
        val out = Replies()
        val module = JavaAudioDeviceModule()
        val options = AudioProcessingOptions()
        DeferredCall(module, options, CameraHandlerHolder(Handler(Looper.getMainLooper())), out, 1).run()
        assertSame(options, module.prewarmOptions)
        assertTrue(out.replies.isEmpty())
        idleMain()
        assertEquals(listOf(listOf(null)), out.replies)
    }

    /**
     * A throwing prewarm still replies through the handler, as error(simple class name, message,
     * null), the shape ErrorRunnable.run gives.
     */
    @Test fun prewarmFailureIsPostedAsError() {
        val out = Replies()
        val failing = object : JavaAudioDeviceModule() {
            override fun prewarmRecording(options: AudioProcessingOptions) = throw IllegalStateException("busy")
        }
        DeferredCall(failing, AudioProcessingOptions(), CameraHandlerHolder(Handler(Looper.getMainLooper())), out, 1).run()
        idleMain()
        assertEquals(listOf(listOf("IllegalStateException", "busy", null)), out.replies)
    }

    @Test fun captureSavesThePictureOnTheExecutor() {
        val reports = ArrayList<Any>()
        val callback = object : OnImageSavedCallback {
            override fun onSaved(file: File) { reports.add(file) }
            override fun onError(exception: Exception) { reports.add(exception) }
        }
        val pending = ArrayList<Runnable>()
        val file = File(folder.root, "picture.jpg")
        // The executor only queues the job, so nothing is reported until the queue runs; then the
        // file is reported and holds the two bytes.
        DeferredCall(ImageCapturer { byteArrayOf(1, 2) }, CaptureOptions(file), Executor { pending.add(it) }, callback, 4).run()
        assertTrue(reports.isEmpty())
        pending.forEach { it.run() }
        assertEquals(listOf(file), reports)
        assertEquals(listOf<Byte>(1, 2), file.readBytes().toList())

        val failure = IllegalStateException("no frame")
        // With an inline executor, ImageCapturer's catch hands the same exception instance to
        // onError.
        DeferredCall(ImageCapturer { throw failure }, CaptureOptions(file), Executor { it.run() }, callback, 4).run()
        assertSame(failure, reports.last())
    }

    /**
     * Without a kind, the call must start the outbox sender under startLock, skip it once closed,
     * and release the lock on every path, including the throwing one, whose exception still
     * escapes.
     */
    @Test fun envelopeObservingRunsUnderTheLockUnlessClosed() {
        val integration = EnvelopeFileObserverIntegration()
        DeferredCall(integration, scopes, SentryOptions(), "/outbox").run()
        assertEquals("/outbox", integration.observedPath)
        assertFalse(integration.startLock.lock.isLocked)

        val closed = EnvelopeFileObserverIntegration().apply { isClosed = true }
        DeferredCall(closed, scopes, SentryOptions(), "/outbox").run()
        assertNull(closed.observedPath)
        assertFalse(closed.startLock.lock.isLocked)

        val failing = object : EnvelopeFileObserverIntegration() {
            override fun startOutboxSender(scopes: IScopes, options: SentryOptions, path: String) = throw IllegalStateException()
        }
        assertThrows(IllegalStateException::class.java) { DeferredCall(failing, scopes, SentryOptions(), "/outbox").run() }
        assertFalse(failing.startLock.lock.isLocked)
    }

    @Test fun profileChunkIsCapturedUnlessTheProfilerIsClosed() {
        val profiler = AndroidContinuousProfiler()
        val options = SentryOptions()
        // Builder arguments a to g fill profilerId, chunkId, measurements, traceFile, timestamp,
        // platform and contentType; the expected list reads d before c only because it lists
        // traceFile first, so each field must keep its own value.
        DeferredCall(profiler, scopes, ProfileChunk.Builder("a", "b", "c", "d", "e", "f", "g"), options, 8).run()
        val chunk = scopes.chunks.single()
        assertEquals(listOf("a", "b", "d", "c", "e", "f", "g"),
            listOf(chunk.profilerId, chunk.chunkId, chunk.traceFile, chunk.measurements, chunk.timestamp, chunk.platform, chunk.contentType))
        // The very options object passed in is attached.
        assertSame(options, chunk.options)

        // After closing, a run must capture nothing, so the count stays 1.
        profiler.isClosed.set(true)
        DeferredCall(profiler, scopes, ProfileChunk.Builder("a", "b", "c", "d", "e", "f", "g"), options, 8).run()
        assertEquals(1, scopes.chunks.size)
    }

    @Test fun screenshotFillsTheReferenceAndReleasesTheLatch() {
        val reference = AtomicReference<Any?>()
        val latch = CountDownLatch(1)
        // The bitmap lands in the reference and the latch drops to zero.
        DeferredCall(ScreenshotEventProcessor(), reference, activity(), latch, 9).run()
        assertTrue(reference.get() is Bitmap)
        assertEquals(0, latch.count)
    }

    @Test fun screenshotFailureStillReleasesTheLatch() {
        val reference = AtomicReference<Any?>("before")
        val latch = CountDownLatch(1)
        // Never made visible, so its decor view has no size, and a 0 by 0 Bitmap.createBitmap
        // throws IllegalArgumentException.
        val notLaidOut = Robolectric.buildActivity(Activity::class.java).create().get()
        assertThrows(IllegalArgumentException::class.java) {
            DeferredCall(ScreenshotEventProcessor(), reference, notLaidOut, latch, 9).run()
        }
        // The reference keeps its old value, yet the latch is still released, so a waiter is not
        // left blocked.
        assertEquals("before", reference.get())
        assertEquals(0, latch.count)
    }

    @Test fun windowCallbackIsRestoredOnlyOnceTheDecorViewExists() {
        val callback = mock(Window.Callback::class.java)
        var shots = 0
        val window = activity().window
        // The callback is set and the runnable runs once, but only after the looper idles.
        DeferredCall(window, callback, Runnable { shots++ }, BuildInfoProvider(), 10).run()
        idleMain()
        assertSame(callback, window.callback)
        assertEquals(1, shots)

        // A directly built window has no decor view yet; neither the callback nor the runnable is
        // applied, so shots stays 1.
        val bare = PhoneWindow(activity())
        DeferredCall(bare, callback, Runnable { shots++ }, BuildInfoProvider(), 10).run()
        idleMain()
        assertNull(bare.callback)
        assertEquals(1, shots)
    }

    /**
     * Latches of 2 in the failure cases show the count goes down exactly once on each path.
     */
    @Test fun viewDrawReleasesTheLatchOnceOnEveryPath() {
        val logged = ArrayList<Any?>()
        val logger = object : ILogger {
            override fun log(level: SentryLevel, message: String, throwable: Throwable?) { logged.addAll(listOf(level, message, throwable)) }
        }
        val canvas = Canvas()
        val context = activity()
        var drawnOn: Canvas? = null
        val latch = CountDownLatch(1)
        DeferredCall(object : View(context) { override fun draw(c: Canvas) { drawnOn = c } }, canvas, logger, latch, 11).run()
        assertSame(canvas, drawnOn)
        assertEquals(0, latch.count)

        val failure = IllegalStateException("draw")
        val broken = object : View(context) { override fun draw(c: Canvas) = throw failure }
        val twice = CountDownLatch(2)
        // A throwing draw is logged at ERROR with the fixed message and throwable, not rethrown.
        DeferredCall(broken, canvas, logger, twice, 11).run()
        assertEquals(listOf(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", failure), logged)
        assertEquals(1, twice.count)

        val brokenLogger = object : ILogger {
            override fun log(level: SentryLevel, message: String, throwable: Throwable?) = throw IllegalArgumentException()
        }
        val again = CountDownLatch(2)
        // If logging throws, that exception escapes but the latch still drops once.
        assertThrows(IllegalArgumentException::class.java) { DeferredCall(broken, canvas, brokenLogger, again, 11).run() }
        assertEquals(1, again.count)
    }

    @Test fun fileSaveWritesAndRepliesTheNameOrTheFailure() {
        val out = Replies()
        // Kind 12 writes the bytes to directory/name, then replies the name.
        DeferredCall(FileSaver(folder.root), "a.txt", out, "hi".toByteArray(), 12).run()
        assertEquals("hi", File(folder.root, "a.txt").readText())

        // newFile makes a plain file, so writing under it throws FileNotFoundException, replied as
        // an error coded with that simple name.
        DeferredCall(FileSaver(folder.newFile()), "b.txt", out, "hi".toByteArray(), 12).run()
        assertEquals(listOf("a.txt"), out.replies[0])
        assertEquals("FileNotFoundException", out.replies[1][0])
    }

    @Test fun fileViewStartsViewThenRepliesSuccess() {
        val out = Replies()
        val activity = activity()
        val uri = Uri.parse("content://files/a.pdf")
        // A VIEW intent for the uri is started, then FileViewer replies success with null.
        DeferredCall(activity, uri, FileViewer(), out, 13).run()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.VIEW", started.action)
        assertEquals(uri, started.data)
        assertEquals(listOf(listOf(null)), out.replies)
    }

    @Test fun ringtonePickerStartsWithTypeUriAndRequestCode() {
        val locale = Locale.getDefault()
        // Under Turkish, locale-sensitive case changes turn i into dotted or dotless forms, e.g.
        // "Notification" uppercases to NOTİFİCATİON, so mixed-case names must map regardless.
        Locale.setDefault(Locale.forLanguageTag("tr"))
        try {
            val activity = activity()
            // 1, 2, 4 and 7 are RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM and
            // TYPE_ALL; request code 5 comes from the picker.
            for ((name, type) in listOf("RINGTONE" to 1, "Notification" to 2, "alarm" to 4, "music" to 7)) {
                DeferredCall(activity, name, RingtonePicker(5), MethodCall("pick", mapOf("existingUri" to "content://r/1")), 14).run()
                val started = shadowOf(activity).nextStartedActivityForResult
                assertEquals(5, started.requestCode)
                assertEquals("android.intent.action.RINGTONE_PICKER", started.intent.action)
                assertEquals(type, started.intent.getIntExtra("android.intent.extra.ringtone.TYPE", 0))
                assertEquals(Uri.parse("content://r/1"), started.intent.getParcelableExtra("android.intent.extra.ringtone.EXISTING_URI"))
            }
            // Without existingUri, the extra is still present, holding null.
            DeferredCall(activity, "alarm", RingtonePicker(5), MethodCall("pick", emptyMap<String, Any>()), 14).run()
            val intent = shadowOf(activity).nextStartedActivityForResult.intent
            assertTrue(intent.hasExtra("android.intent.extra.ringtone.EXISTING_URI"))
            assertNull(intent.getParcelableExtra("android.intent.extra.ringtone.EXISTING_URI"))
        } finally {
            // Restores the default for later tests.
            Locale.setDefault(locale)
        }
    }

    @Test fun captureCallbackForwardsCompletionOrFailure() {
        val callback = mock(CameraCaptureSession.CaptureCallback::class.java)
        val session = mock(CameraCaptureSession::class.java)
        val request = mock(CaptureRequest::class.java)
        val result = mock(TotalCaptureResult::class.java)
        val failure = mock(CaptureFailure::class.java)
        // Kind 15 forwards to onCaptureCompleted, kind 16 to onCaptureFailed, with the same
        // objects.
        DeferredCall(CaptureCallbackAdapter(callback), session, request, result, 15).run()
        verify(callback).onCaptureCompleted(session, request, result)
        DeferredCall(CaptureCallbackAdapter(callback), session, request, failure, 16).run()
        verify(callback).onCaptureFailed(session, request, failure)
    }
}
