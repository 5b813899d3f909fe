/*
 * Starts the app under Robolectric as the launcher would and checks the wiring. The Application
 * has loaded React Native at the stable release level and registered with the Expo lifecycle
 * dispatcher. The launch intent opens a MainActivity subclass whose delegate serves "main" from
 * the application's ReactHost. Back presses and configuration changes reach their handlers.
 */
package com.welratro.app

import android.content.res.Configuration

import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoModulesPackage
import expo.modules.splashscreen.SplashScreenManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /** Opens the activity that the package's launch intent names, as the launcher would. */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the launch intent's component, so the test follows whatever
        // activity the manifest launches; asSubclass fails when it is not a MainActivity.
        val opened = Class.forName(intent.component!!.className).asSubclass(MainActivity::class.java)
        return Robolectric.buildActivity(opened, intent).setup().get()
    }

    @Test
    fun startOpensMainActivityForComponentMain() {
        assertEquals(ReleaseLevel.STABLE, ReactNativeApplicationEntryPoint.loadedReleaseLevel)
        assertSame(app, ApplicationLifecycleDispatcher.createdApplication)

        val activity = launch()
        assertSame(activity, SplashScreenManager.registeredActivity)
        val delegate = activity.reactActivityDelegate
        assertEquals("main", delegate.mainComponentName)
        assertSame(app.reactHost, delegate.reactHost)
        // The host holds exactly one package, and single() throws if there are more or none.
        assertTrue(app.reactHost.packages.single() is ExpoModulesPackage)
    }

    @Test
    fun backPressOnRootActivity() {
        val activity = launch()
        // The back press takes the default path, so the root activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configurationChangeReachesExpo() {
        val config = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        app.onConfigurationChanged(config)
        assertSame(config, ApplicationLifecycleDispatcher.lastConfiguration)
    }
}
