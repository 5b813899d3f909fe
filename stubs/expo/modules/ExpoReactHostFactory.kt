// Stand-in for Expo's ExpoReactHostFactory: builds the ReactHost stand-in from the app's packages.
package expo.modules

import android.content.Context

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
        ReactHost(context, packageList)
}
