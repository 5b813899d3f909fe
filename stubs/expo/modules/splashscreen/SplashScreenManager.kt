// Stand-in for Expo's SplashScreenManager: no splash is drawn here; it keeps the activity it was
// registered on.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
    var registeredActivity: Activity? = null
        private set

    fun registerOnActivity(activity: Activity) {
        registeredActivity = activity
    }
}
