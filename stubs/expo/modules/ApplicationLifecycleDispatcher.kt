// Stand-in for Expo's ApplicationLifecycleDispatcher. The Expo packages that would listen are not
// here, so it keeps what it was told.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
    var createdApplication: Application? = null
        private set
    var lastConfiguration: Configuration? = null
        private set

    fun onApplicationCreate(application: Application) {
        createdApplication = application
    }

    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
        lastConfiguration = newConfig
    }
}
