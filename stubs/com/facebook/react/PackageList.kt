// Stand-in for the PackageList that React Native's autolinking generates: the app's packages.
package com.facebook.react

import android.app.Application

import expo.modules.ExpoModulesPackage

class PackageList(private val application: Application) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(ExpoModulesPackage())
}
