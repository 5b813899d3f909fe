package com.welratro.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric, its host here (`mvn -q test -Dtest=StartApp`): Android creates
 * the manifest's Application, and the package's launch intent opens its activity.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val opened = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(opened, launch).setup().get()
        val host = (app as MainApplication).reactHost
        println("Application: ${app.javaClass.name}")
        println("Launched: ${activity.javaClass.name}, component \"${activity.reactActivityDelegate.mainComponentName}\"")
        println("WelratroRecorder.isAvailable() = ${host.callFunction("WelratroRecorder", "isAvailable").value}")
    }
}
