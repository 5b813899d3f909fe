/*
 * Keeps the app in the foreground while the screen is recorded, typed as media projection on API
 * 29 and later. start uses startForegroundService from API 26 and startService below it. Each
 * start command promotes the service with an ongoing notification on a low-importance channel that
 * is created on first use. If promotion throws, the service stops itself, and START_NOT_STICKY
 * keeps the system from recreating it once killed.
 */
package id.welratro.recorder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

/** Foreground service (tipe mediaProjection) yang berjalan selama layar direkam. */
class ScreenRecordService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // The notification is posted on every start command because a service started with
            // startForegroundService has to call startForeground promptly.
            startForegroundCompat(buildNotification())
        } catch (_: Exception) {
            // Tanpa foreground, service tidak boleh terus hidup.
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun ensureChannel() {
        // Channels exist only from API 26; below it NotificationCompat ignores the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Checking first means a repeated call never re-creates the channel; any failure is
            // swallowed so the start still goes ahead.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Perekaman layar", NotificationManager.IMPORTANCE_LOW)
                )
            }
        } catch (_: Exception) {}
    }

    private fun buildNotification(): Notification {
        ensureChannel()
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle("Merekam layar")
            .setOngoing(true)
            .build()
    }

    private fun startForegroundCompat(notification: Notification) {
        // startForeground with a service type exists only from API 29, so older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIF_ID, notification)
        }
    }

    companion object {
        const val CHANNEL_ID = "welratro_screen_record"
        private const val NOTIF_ID = 2001

        fun start(context: Context) {
            val intent = Intent(context, ScreenRecordService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ScreenRecordService::class.java))
        }
    }
}
