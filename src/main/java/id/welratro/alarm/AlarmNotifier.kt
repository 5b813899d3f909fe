/*
 * Posts the ringing notification for a stored alarm. show reads the alarm's JSON from AlarmStore,
 * picks a raw-resource sound or the system alarm tone, makes sure a notification channel exists
 * for that sound, and posts a high-priority alarm notification. Its tap and full-screen intents
 * open the app through a deep link that carries the alarm id, member slug and clip id. The
 * notification id is alarmId.hashCode(), so showing the same alarm again replaces the earlier one.
 */
package id.welratro.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

/** Notifikasi alarm dengan bunyi & klip lagu sebagai suara notifikasi. */
object AlarmNotifier {
    const val CHANNEL_ID = "krf_alarm_exact"
    private const val DEEP_LINK_SCHEME = "karafuruapp"

    private fun ensureChannel(context: Context, channelId: String, sound: Uri) {
        // Channels exist only from O onward; below that, the sound and vibration set on the
        // builder in show apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // After a channel is created, its sound and vibration cannot be changed, so edits below
        // reach existing installs only under a new channel id.
        if (nm.getNotificationChannel(channelId) != null) return
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val ch = NotificationChannel(channelId, "Alarm Welratro", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Bunyi alarm idol"
            setSound(sound, attrs)
            // Delay 0 ms, vibrate 900, pause 400, vibrate 900.
            vibrationPattern = longArrayOf(0, 900, 400, 900)
            enableVibration(true)
            setBypassDnd(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        try { nm.createNotificationChannel(ch) } catch (_: Exception) {}
    }

    private fun soundUri(context: Context, soundName: String): Uri {
        if (soundName.isNotBlank()) {
            // getIdentifier returns 0 when no raw resource has that name, so blank or unknown
            // names fall back to the default alarm tone.
            val resId = context.resources.getIdentifier(soundName, "raw", context.packageName)
            if (resId != 0) return Uri.parse("android.resource://${context.packageName}/$resId")
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
    }

    private fun deepLinkIntent(context: Context, alarmId: String, memberSlug: String, clipId: String): PendingIntent {
        val dl = Uri.parse("$DEEP_LINK_SCHEME://alarm?ringing=$alarmId&memberSlug=$memberSlug&clipId=$clipId")
        val pm = context.packageManager
        // Falls back to a bare ACTION_MAIN intent limited to this package when there is no launch
        // intent; either way it is turned into an ACTION_VIEW of the deep link.
        val launch = pm.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN).apply {
            setPackage(context.packageName)
        }
        launch.action = Intent.ACTION_VIEW
        launch.data = dl
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_UPDATE_CURRENT overwrites the data of an earlier PendingIntent with the same
        // request code, so the newest deep link is the one delivered.
        return PendingIntent.getActivity(
            context,
            alarmId.hashCode() + 1,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun show(context: Context, alarmId: String) {
        // An id with no stored data shows nothing.
        val data = AlarmStore.get(context, alarmId) ?: return

        val title = data.optString("title", "Alarm Welratro")
        val body = data.optString("body", "")
        val soundName = data.optString("soundName", "")
        val memberSlug = data.optString("memberSlug", "")
        val clipId = data.optString("clipId", "")
        // On O+ the channel's sound is the one that plays, so each clip has a channel of its own.
        val channelId = if (soundName.isBlank()) CHANNEL_ID else "${CHANNEL_ID}_$soundName"
        val sound = soundUri(context, soundName)
        ensureChannel(context, channelId, sound)

        // On O and later the channel's sound and vibration govern; setSound and setVibrate here
        // take effect on older versions.
        val notif: Notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setSound(sound, AudioManager.STREAM_ALARM)
            .setVibrate(longArrayOf(0, 900, 400, 900))
            .setAutoCancel(true)
            .setContentIntent(deepLinkIntent(context, alarmId, memberSlug, clipId))
            .setFullScreenIntent(deepLinkIntent(context, alarmId, memberSlug, clipId), true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()

        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(alarmId.hashCode(), notif)
        } catch (_: Exception) {}
    }
}
