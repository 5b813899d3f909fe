// Stand-in for React Native's ReactHost. No JS engine runs here: it holds the packages it was built
// with, registers the Expo modules they bring, and lets a caller call a module's function by name,
// as JS would.
package com.facebook.react

import android.content.Context

import expo.modules.ExpoModulesPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

class ReactHost(context: Context, val packages: List<ReactPackage>) {
    private val appContext = AppContext(context)
    private val modules = packages.filterIsInstance<ExpoModulesPackage>()
        .flatMap { it.createModules() }
        .map { module ->
            module.appContext = appContext
            module.definition()
        }
        .associateBy { it.name }

    fun callFunction(moduleName: String, functionName: String): Promise =
        modules.getValue(moduleName).call(functionName)
}
