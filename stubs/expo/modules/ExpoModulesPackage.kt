// Stand-in for Expo's ExpoModulesPackage: the Expo modules that autolinking lists for this app.
package expo.modules

import com.facebook.react.ReactPackage

import expo.modules.kotlin.modules.Module

import id.welratro.recorder.ScreenRecordModule

class ExpoModulesPackage : ReactPackage {
    fun createModules(): List<Module> = listOf(ScreenRecordModule())
}
