/*
 * Robolectric tests of the WelratroRecorder module, called by name through the application's
 * ReactHost. Requesting permission starts ScreenRecordService and opens CapturePermissionActivity,
 * whose consent answer resolves the promise. A granted projection lets startRecording add a
 * virtual display, and stopRecording returns an MP4 path under filesDir. ScreenRecorder is a
 * singleton, so it is released after each test to keep a projection from carrying over.
 */
package id.welratro.recorder

import android.app.Activity
import android.content.Intent
import android.hardware.display.DisplayManager

import com.facebook.react.ReactApplication

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import systemui.ScreenCaptureConsent

@RunWith(RobolectricTestRunner::class)
class ScreenRecordModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val shadowApp = shadowOf(app)
    /**
     * A recording shows up as one more display, and its end as one fewer.
     */
    private val displays get() = app.getSystemService(DisplayManager::class.java)!!.displays.size

    private fun call(function: String): Promise =
        (app as ReactApplication).reactHost.callFunction("WelratroRecorder", function)

    /** Calls requestCapturePermission and answers the consent screen that it opens. */
    private fun requestPermission(resultCode: Int, data: Intent?): Promise {
        val promise = call("requestCapturePermission")
        val service = Robolectric.buildService(ScreenRecordService::class.java, shadowApp.nextStartedService)
            .create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // create alone sends the consent request, because the activity has no saved state.
        val activity = Robolectric.buildActivity(CapturePermissionActivity::class.java, shadowApp.nextStartedActivity)
            .create().get()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, resultCode, data)
        assertTrue(activity.isFinishing)
        return promise
    }

    private fun assertServiceStopped() =
        assertEquals(ScreenRecordService::class.java.name, shadowApp.nextStoppedService.component!!.className)

    @After
    fun tearDown() = ScreenRecorder.release()

    @Test
    fun isAvailable() {
        assertEquals(true, call("isAvailable").value)
    }

    @Test
    fun grantedCaptureRecordsScreenToFileUntilStopped() {
        assertEquals(true, requestPermission(Activity.RESULT_OK, ScreenCaptureConsent.granted()).value)
        val before = displays
        assertEquals(true, call("startRecording").value)
        assertEquals(before + 1, displays)

        val path = call("stopRecording").value as String
        assertTrue(path.startsWith(app.filesDir.path) && path.endsWith(".mp4"))
        assertEquals(before, displays)
        assertServiceStopped()
    }

    @Test
    fun refusedConsentResolvesFalseAndStopsService() {
        // Refused consent gives no projection, so the promise resolves false, the service is
        // stopped and startRecording has nothing to record with.
        assertEquals(false, requestPermission(Activity.RESULT_CANCELED, null).value)
        assertServiceStopped()
        assertEquals(false, call("startRecording").value)
    }

    @Test
    fun cancelCaptureFreesRecordingAndProjection() {
        requestPermission(Activity.RESULT_OK, ScreenCaptureConsent.granted())
        val before = displays
        call("startRecording")
        // cancelCapture frees the recording, its display and the projection, so stopRecording then
        // returns null.
        assertTrue(call("cancelCapture").isSettled)
        assertEquals(before, displays)
        assertServiceStopped()
        assertNull(call("stopRecording").value)
        assertEquals(false, call("startRecording").value)
    }

    @Test
    fun withoutReactContextCallsAreRejected() {
        // Without a React context, isAvailable answers false while calls needing a context are
        // rejected with no-context.
        val module = ScreenRecordModule().apply { appContext = AppContext(null) }.definition()
        assertEquals(false, module.call("isAvailable").value)
        assertEquals("no-context", module.call("requestCapturePermission").errorCode)
        assertEquals("no-context", module.call("startRecording").errorCode)
    }
}
