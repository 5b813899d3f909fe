// Stand-in for React Native's ReactNativeApplicationEntryPoint: loading keeps the release level in
// force at that moment, as the native libraries would read it.
package com.facebook.react

import android.content.Context

import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
    var loadedReleaseLevel: ReleaseLevel? = null
        private set

    fun loadReactNative(context: Context) {
        loadedReleaseLevel = DefaultNewArchitectureEntryPoint.releaseLevel
    }
}
