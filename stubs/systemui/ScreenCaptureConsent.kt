// Stand-in for the system's screen-capture consent screen and the projection token it hands back
// (a device). granted() is the result that the consent screen gives when the user agrees: its token
// lets MediaProjectionManager.getMediaProjection make a MediaProjection, and that a virtual display.
package systemui

import android.app.ActivityOptions
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjectionManager

object ScreenCaptureConsent {
    fun granted(): Intent = Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, ProjectionToken().asBinder())
}

class ProjectionToken : IMediaProjection.Stub() {
    private val callbacks = mutableListOf<IMediaProjectionCallback>()
    private var valid = true

    override fun start(callback: IMediaProjectionCallback) {
        callbacks.add(callback)
    }

    override fun stop() {
        if (!valid) return
        valid = false
        callbacks.toList().forEach { it.onStop() }
    }

    override fun canProjectAudio() = false
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback) {
        callbacks.add(callback)
    }
    override fun unregisterCallback(callback: IMediaProjectionCallback) {
        callbacks.remove(callback)
    }
    override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) {}
    override fun setTaskId(taskId: Int) {}
    override fun isValid() = valid
    override fun notifyVirtualDisplayCreated(displayId: Int) {}
}
