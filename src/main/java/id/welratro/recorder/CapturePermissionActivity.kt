package id.welratro.recorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

/**
 * Activity tanpa tampilan yang meminta izin screen capture ke sistem, melaporkan jawabannya sekali
 * ke listener, lalu selesai. Kalau diizinkan, MediaProjection diserahkan ke ScreenRecorder.
 */
class CapturePermissionActivity : Activity() {

    private val projectionManager: MediaProjectionManager
        get() = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saat dibuat ulang (mis. rotasi), dialog izin sudah terbuka: jangan minta lagi.
        if (savedInstanceState == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        val projection = if (resultCode == RESULT_OK && data != null) {
            try { projectionManager.getMediaProjection(resultCode, data) } catch (_: Exception) { null }
        } else null
        if (projection != null) ScreenRecorder.setProjection(projection)
        report(projection != null)
        finish()
    }

    companion object {
        private const val REQUEST_CAPTURE = 7301
        private var listener: ((Boolean) -> Unit)? = null

        fun setListener(l: ((Boolean) -> Unit)?) {
            listener = l
        }

        /** Dibuka dari context aplikasi, jadi butuh task baru. */
        fun launch(context: Context) {
            context.startActivity(
                Intent(context, CapturePermissionActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        // Listener dilepas sebelum dipanggil, jadi jawaban hanya dilaporkan sekali.
        private fun report(granted: Boolean) {
            val l = listener
            listener = null
            l?.invoke(granted)
        }
    }
}
