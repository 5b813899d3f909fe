package id.welratro.recorder

import android.content.Context
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Bridge Expo Module: JS memanggil isAvailable(), requestCapturePermission(),
 * startRecording(), stopRecording(), cancelCapture().
 *
 * Alur izin / capture:
 *   1) requestCapturePermission() → memulai ScreenRecordService lalu membuka
 *      CapturePermissionActivity.
 *   2) Hasil izin dilaporkan lewat listener CapturePermissionActivity; kalau
 *      ditolak, projection dibersihkan dan service dihentikan.
 *   3) startRecording() memulai ScreenRecorder dan mengembalikan hasilnya.
 *
 * requestCapturePermission() baru `resolve` setelah listener menerima hasil
 * (granted / denied), sehingga JS bisa pakai promise-nya untuk feedback UI
 * (mis. "izin ditolak") tanpa perlu listener tambahan.
 */
class ScreenRecordModule : Module() {

    override fun definition() = ModuleDefinition {
        Name("WelratroRecorder")

        Function("isAvailable") {
            try {
                // False when there is no React context or the lookup throws. This only checks that
                // the service exists, not that capture is permitted.
                appContext.reactContext?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) != null
            } catch (e: Exception) {
                false
            }
        }

        AsyncFunction("requestCapturePermission") { promise: Promise ->
            val reactContext = appContext.reactContext
            // Rejecting here happens before the service starts, so there is nothing to clean up.
            if (reactContext == null) {
                promise.reject("no-context", "React context tidak tersedia", null)
                return@AsyncFunction
            }

            // Service dijalankan dulu sebelum dialog izin capture dibuka.
            ScreenRecordService.start(reactContext.applicationContext)

            // Register the listener before launching the activity so its result has somewhere to
            // go. A denial resolves false rather than rejecting, so JS can tell "denied" apart
            // from a launch error.
            CapturePermissionActivity.setListener { granted ->
                if (!granted) {
                    // Kalau pengguna menolak, bersihkan projection kalau terlanjur
                    // sempat tersimpan, dan matikan service.
                    ScreenRecorder.setProjection(null)
                    ScreenRecordService.stop(reactContext.applicationContext)
                }
                try {
                    promise.resolve(granted)
                } catch (e: Exception) {
                    // Promise sudah settle — abaikan.
                }
            }

            try {
                CapturePermissionActivity.launch(reactContext)
            } catch (e: Exception) {
                // Clear the listener first so a late result cannot resolve the already rejected
                // promise or stop the service a second time.
                CapturePermissionActivity.setListener(null)
                ScreenRecordService.stop(reactContext.applicationContext)
                promise.reject("launch-failed", e.message ?: "gagal membuka izin", null)
            }
        }

        AsyncFunction("startRecording") { promise: Promise ->
            val reactContext = appContext.reactContext
            if (reactContext == null) {
                promise.reject("no-context", "React context tidak tersedia", null)
                return@AsyncFunction
            }
            try {
                val started = ScreenRecorder.start(reactContext.applicationContext)
                promise.resolve(started)
            } catch (e: Exception) {
                promise.reject("start-failed", e.message ?: "gagal merekam", null)
            }
        }

        AsyncFunction("stopRecording") { promise: Promise ->
            try {
                val path = ScreenRecorder.stop()
                // A failure while stopping the service is swallowed so the recording path is still
                // returned to JS.
                try {
                    val reactContext = appContext.reactContext
                    if (reactContext != null) {
                        ScreenRecordService.stop(reactContext.applicationContext)
                    }
                } catch (e: Exception) {
                    // abaikan
                }
                promise.resolve(path)
            } catch (e: Exception) {
                // The capture has ended even when the recorder's stop throws, so the service stops too.
                try {
                    appContext.reactContext?.let { ScreenRecordService.stop(it.applicationContext) }
                } catch (_: Exception) {
                    // abaikan
                }
                promise.reject("stop-failed", e.message ?: "gagal menghentikan", null)
            }
        }

        AsyncFunction("cancelCapture") {
            val reactContext = appContext.reactContext
            // Each cleanup step is guarded on its own, so the service is still stopped when
            // release throws. This never rejects.
            try {
                ScreenRecorder.release()
            } catch (e: Exception) {
                // abaikan
            }
            try {
                if (reactContext != null) {
                    ScreenRecordService.stop(reactContext.applicationContext)
                }
            } catch (e: Exception) {
                // abaikan
            }
        }
    }
}
