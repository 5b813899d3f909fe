/*
 * Rings one alarm at a time as a foreground service. An ACTION_START intent loads the alarm's JSON
 * from AlarmStore and posts an ongoing full-screen notification. It then starts looping audio
 * under transient audio focus with a repeating vibration, and arms a 60-second timer. STOP and
 * SNOOZE intents, from the notification buttons or the companion helpers, tear all of this down
 * through handleStop; SNOOZE first asks AlarmScheduler for a one-shot ring five minutes later. The
 * timer path does the same teardown and schedules a re-ring while the count that came with the
 * start intent is below RERING_MAX.
 */
package id.welratro.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.core.app.NotificationCompat

import org.json.JSONObject

/**
 * Foreground service yang memutar SUARA alarm khusus — bukan notifikasi.
 * Audio diputar looping oleh service ini (dengan audio-focus USAGE_ALARM) sampai:
 *  - user ketuk "Matikan" -> action STOP
 *  - user ketuk "Tunda"   -> action SNOOZE (jadwal ulang +5 menit, suara berhenti)
 *  - timeout             -> auto-stop + RE-RING: otomatis dijadwal ulang setelah 5 menit,
 *                           hingga RERING_MAX kali
 */
class AlarmService : Service() {

    /**
     * The current looping player, or null when nothing plays or the sound source failed to load;
     * it is assigned only after start() succeeded.
     */
    private var player: MediaPlayer? = null
    /**
     * A main-looper handler, so the auto-stop runnable runs on the same thread as the service
     * callbacks that change the other fields.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so handleStart, handleStop and onDestroy can cancel it; each of them removes the old
     * runnable first, so at most one auto-stop is pending.
     */
    private var autoStopTask: Runnable? = null
    /**
     * The id of the alarm now ringing, or null when idle; STOP and SNOOZE for a different id are
     * ignored while it is set.
     */
    private var activeId: String? = null
    /**
     * The re-ring count received with the last START; handleAutoStop compares it with RERING_MAX,
     * and the teardown never resets it.
     */
    private var reringCount: Int = 0

    /**
     * Kept from requestFocus so abandonFocus releases focus on the same manager; null means no
     * request is outstanding.
     */
    private var audioManager: AudioManager? = null
    /**
     * The request object from O onward; abandonAudioFocusRequest needs the same instance that was
     * requested.
     */
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Both API paths use this listener. Only permanent loss pauses playback, so transient losses
     * leave the alarm sounding, and nothing here resumes playback after a pause.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        // Kalau audio fokus hilang permanen, jeda pemutaran.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            try { player?.pause() } catch (_: Exception) {}
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Every action needs both an action and an alarmId extra; an intent missing either does
     * nothing. START_NOT_STICKY keeps the system from recreating the service with a null intent
     * after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action ?: return START_NOT_STICKY
        val alarmId = intent.getStringExtra("alarmId") ?: return START_NOT_STICKY
        when (action) {
            ACTION_START -> {
                // A missing extra defaults to 0, which is the count for a first ring.
                val rering = intent.getIntExtra("rering", 0)
                handleStart(alarmId, rering)
            }
            // A button from another alarm's stale notification is ignored while a different alarm
            // rings; with nothing active the stop still runs, so a leftover service shuts down.
            ACTION_STOP -> if (activeId == null || activeId == alarmId) handleStop()
            ACTION_SNOOZE -> if (activeId == null || activeId == alarmId) {
                // Passes 0 where handleAutoStop passes the next re-ring number; a scheduling
                // failure is swallowed and the ring still stops.
                try { AlarmScheduler.scheduleOneShot(this, alarmId, SNOOZE_MINUTES, 0) } catch (_: Exception) {}
                handleStop()
            }
        }
        return START_NOT_STICKY
    }

    private fun handleStart(alarmId: String, rering: Int) {
        // A deleted alarm still goes to the foreground, as startForegroundService requires,
        // before the service stops. While another alarm rings, it is in the foreground already.
        val alarm = AlarmStore.get(this, alarmId) ?: run {
            if (activeId == null) {
                // The empty JSONObject makes the notification fall back to its default title and
                // empty body and deep-link fields.
                try { startForegroundCompat(buildRingingNotification(JSONObject(), alarmId)) } catch (_: Exception) {}
                handleStop()
            }
            return
        }
        // Releases any earlier player before activeId changes, so a START during another ring
        // replaces that sound instead of layering two players.
        stopLoop()
        activeId = alarmId
        // For example, a first ring arrives with 0 and a third automatic re-ring arrives with 3.
        reringCount = rering

        try {
            // This comes before any audio work because a service launched with
            // startForegroundService must call startForeground promptly; the shared NOTIF_ID means
            // a new alarm replaces the previous ringing notification.
            startForegroundCompat(buildRingingNotification(alarm, alarmId))
        } catch (e: Exception) {
            // Gagal memulai di foreground — bersihkan alarm ini & matikan service,
            // tanpa membiarkan exception lolos
            handleStop()
            return
        }

        // A failed focus request is swallowed, and the alarm plays anyway.
        requestFocus()
        startLoop(alarm)
        startVibration()

        // Cancels the previous alarm's timer, so the window restarts for the newest alarm.
        autoStopTask?.let { handler.removeCallbacks(it) }
        val task = Runnable { handleAutoStop() }
        autoStopTask = task
        // RING_SECONDS of 60 gives 60000 ms of ringing before handleAutoStop runs.
        handler.postDelayed(task, RING_SECONDS * 1000L)
    }

    /**
     * This teardown is shared by STOP, SNOOZE, auto-stop and failed starts. Every step tolerates
     * nothing being active, so calling it while idle only stops the service.
     */
    private fun handleStop() {
        autoStopTask?.let { handler.removeCallbacks(it) }
        autoStopTask = null
        stopLoop()
        stopVibration()
        abandonFocus()
        activeId = null
        // STOP_FOREGROUND_REMOVE also takes the ringing notification away, and its buttons with
        // it.
        try { stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Exception) {}
        stopSelf()
    }

    /**
     * Reads activeId before handleStop clears it, while reringCount survives the teardown. Started
     * with 0, it schedules re-ring 1; started with 2, it schedules 3; started with 3, the check 3
     * < 3 fails and nothing more is scheduled.
     */
    private fun handleAutoStop() {
        val id = activeId
        val nextRering = reringCount + 1
        handleStop()
        // Re-ring otomatis: bunyikan lagi setelah jeda agar alarm tidak terlewat
        if (id != null && reringCount < RERING_MAX) {
            try { AlarmScheduler.scheduleOneShot(this, id, RERING_MINUTES, nextRering) } catch (_: Exception) {}
        }
    }

    // ---------------- Audio ----------------

    private fun soundResId(soundName: String): Int {
        // A blank name means no custom sound. getIdentifier also gives 0 for a missing raw
        // resource, and both cases make startLoop use the default alarm ringtone.
        if (soundName.isBlank()) return 0
        return try { resources.getIdentifier(soundName, "raw", packageName) } catch (_: Exception) { 0 }
    }

    private fun startLoop(alarm: JSONObject) {
        // Lets startLoop stand on its own, even though handleStart already released the old
        // player.
        stopLoop()
        val soundName = alarm.optString("soundName", "")
        val resId = soundResId(soundName)
        // Both sources play as alarm audio, so the alarm volume applies rather than media volume.
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val mp: MediaPlayer? = try {
            when {
                // MediaPlayer.create returns an already prepared player, or null on failure, so
                // this branch needs no prepare call.
                resId != 0 -> MediaPlayer.create(this, resId, attrs, AudioManager.AUDIO_SESSION_ID_GENERATE)
                else -> MediaPlayer().apply {
                    setAudioAttributes(attrs)
                    setDataSource(this@AlarmService, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    prepare()
                }
            }
        } catch (_: Exception) { null }

        // With no player the alarm stays silent, but the notification, vibration and timer still
        // run.
        if (mp != null) {
            try {
                // Looping keeps the sound going until stopLoop runs, which the 60 s timer forces
                // if the user does nothing.
                mp.isLooping = true
                mp.start()
                player = mp
            } catch (_: Exception) {
                // A player that cannot start is released at once and never stored.
                try { mp.release() } catch (_: Exception) {}
            }
        }
    }

    private fun stopLoop() {
        // Clears the field before stopping, so a throwing stop or release still leaves no player
        // reference behind.
        val p = player
        player = null
        if (p != null) {
            try { if (p.isPlaying) p.stop() } catch (_: Exception) {}
            try { p.release() } catch (_: Exception) {}
        }
    }

    // Minta audio focus sementara selama alarm bunyi
    @Suppress("DEPRECATION")
    private fun requestFocus() {
        // Without an audio manager no focus is requested, and abandonFocus later has nothing to
        // do.
        val am = getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audioManager = am
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // GAIN_TRANSIENT asks other audio to yield for a short time; the attributes match
                // startLoop's alarm usage.
                val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setOnAudioFocusChangeListener(focusListener)
                    .build()
                focusRequest = req
                // The result is not checked, so playback starts whether or not focus was granted.
                am.requestAudioFocus(req)
            } else {
                // The pre-O path identifies the request by focusListener, which abandonAudioFocus
                // later uses as the key.
                am.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            }
        } catch (_: Exception) {}
    }

    @Suppress("DEPRECATION")
    private fun abandonFocus() {
        try {
            // No stored manager means requestFocus never ran or focus was already abandoned; the
            // finally block still runs on this return.
            val am = audioManager ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val req = focusRequest
                if (req != null) am.abandonAudioFocusRequest(req)
            } else {
                am.abandonAudioFocus(focusListener)
            }
        } catch (_: Exception) {
        } finally {
            // Cleared in finally, so a failed abandon still resets the state for the next ring.
            audioManager = null
            focusRequest = null
        }
    }

    // ---------------- Getaran ----------------

    @Suppress("DEPRECATION")
    private fun startVibration() {
        try {
            // Durations in ms alternate off and on, starting with off: 0 off, 900 on, 400 off, 900
            // on. Repeat index 0 loops from the start until cancel, so the last 900 on runs
            // straight into the next 900 on.
            val pattern = longArrayOf(0, 900, 400, 900) // getar berulang (repeat dari indeks 0)
            // From S onward the default vibrator of VibratorManager is used; older versions take
            // the Vibrator service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
            } else {
                val v = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                v?.vibrate(pattern, 0)
            }
        } catch (_: Exception) {}
    }

    @Suppress("DEPRECATION")
    private fun stopVibration() {
        try {
            // Follows the same API split as startVibration, so the cancel reaches the vibrator
            // that was started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator?.cancel()
            } else {
                val v = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                v?.cancel()
            }
        } catch (_: Exception) {}
    }

    // ---------------- Notifikasi ----------------

    private fun ensureRingChannel() {
        // Channels exist only from O onward; older versions rely on the builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Created only when absent, so later edits to these settings do not reach an install
            // that already has the channel.
            if (nm.getNotificationChannel(CHANNEL_RING) == null) {
                val ch = NotificationChannel(
                    CHANNEL_RING,
                    "Alarm berbunyi",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Notifikasi saat alarm berbunyi (ketuk untuk membuka)"
                    setSound(null, null) // suara ditangani AlarmService
                    enableVibration(false) // getaran ditangani AlarmService
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
                nm.createNotificationChannel(ch)
            }
        } catch (_: Exception) {}
    }

    // Deep link + launcher intent: membuka app lewat URI skema DEEP_LINK_SCHEME
    private fun ringingActivityIntent(alarmId: String, memberSlug: String, clipId: String): PendingIntent {
        val uri = Uri.parse(
            "$DEEP_LINK_SCHEME://alarm?ringing=$alarmId&memberSlug=$memberSlug&clipId=$clipId"
        )
        // Without a launcher activity, a bare ACTION_MAIN intent limited to this package is used
        // instead.
        var appIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_MAIN).apply { `package` = packageName }
            
        // The launch intent becomes a VIEW intent that carries the deep link, so the opened
        // activity receives the ringing alarm's data.
        appIntent.action = Intent.ACTION_VIEW
        appIntent.data = uri
        // NEW_TASK is required to start an activity from a service; CLEAR_TOP brings an existing
        // instance forward instead of stacking a new one.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        
        return PendingIntent.getActivity(
            this,
            ("ring:" + alarmId).hashCode(),
            appIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Intent ke service ini sendiri untuk tombol Stop / Snooze
    private fun serviceIntent(action: String, alarmId: String, code: String): PendingIntent {
        val intent = Intent(this, AlarmService::class.java).apply {
            this.action = action
            putExtra("alarmId", alarmId)
        }
        return PendingIntent.getService(
            this,
            (code + ":" + alarmId).hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun buildRingingNotification(alarm: JSONObject, alarmId: String): Notification {
        // On O and later the channel must exist before a notification is posted to it.
        ensureRingChannel()

        // Missing fields fall back to defaults, which the empty JSONObject built for a deleted
        // alarm relies on.
        val title = alarm.optString("title", "Alarm Welratro")
        val bodyText = alarm.optString("body", "")
        val memberSlug = alarm.optString("memberSlug", "")
        val clipId = alarm.optString("clipId", "")

        // One PendingIntent serves both the tap on the notification and the full-screen launch.
        val activityPi = ringingActivityIntent(alarmId, memberSlug, clipId)

        return NotificationCompat.Builder(this, CHANNEL_RING)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(bodyText)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setOngoing(true)
            .setAutoCancel(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(activityPi)
            .setFullScreenIntent(activityPi, true)
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "Matikan",
                serviceIntent(ACTION_STOP, alarmId, "svc-stop")
            )
            .addAction(
                android.R.drawable.ic_menu_recent_history,
                "Tunda 5 mnt",
                serviceIntent(ACTION_SNOOZE, alarmId, "svc-snooze")
            )
            .build()
    }

    /**
     * From Q onward this overload declares the media-playback foreground type; older versions have
     * only the two-argument form.
     */
    private fun startForegroundCompat(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIF_ID, notification)
        }
    }

    /**
     * Repeats handleStop's cleanup without stopForeground or stopSelf, for when the service is
     * destroyed by stopSelf or by the system.
     */
    override fun onDestroy() {
        autoStopTask?.let { handler.removeCallbacks(it) }
        autoStopTask = null
        stopLoop()
        stopVibration()
        abandonFocus()
        activeId = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "id.welratro.alarm.svc.START"
        const val ACTION_STOP = "id.welratro.alarm.svc.STOP"
        const val ACTION_SNOOZE = "id.welratro.alarm.svc.SNOOZE"
        const val CHANNEL_RING = "krf_alarm_ring"
        /**
         * One fixed id, so each ringing alarm replaces the previous ringing notification rather
         * than adding another.
         */
        private const val NOTIF_ID = 1001
        private const val DEEP_LINK_SCHEME = "karafuruapp"
        private const val SNOOZE_MINUTES = 5L
        private const val RERING_MINUTES = 5L
        const val RERING_MAX = 3
        private const val RING_SECONDS = 60L

        /**
         * Builds the explicit intent shared by all three helpers; onStartCommand reads the same
         * "alarmId" key.
         */
        private fun intentFor(context: Context, action: String, alarmId: String): Intent {
            return Intent(context, AlarmService::class.java).apply {
                this.action = action
                putExtra("alarmId", alarmId)
            }
        }

        /**
         * Mulai service untuk membunyikan alarm [alarmId]; [rering] = jumlah re-ring sejauh ini.
         */
        fun start(context: Context, alarmId: String, rering: Int = 0) {
            val intent = intentFor(context, ACTION_START, alarmId)
            // Only ACTION_START reads this extra, so stop and snooze leave it out.
            intent.putExtra("rering", rering)
            // A start failure reaches the caller, so AlarmReceiver can fall back to AlarmNotifier.
            // Android O+ memakai startForegroundService untuk service foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Obliges the service to call startForeground promptly, which handleStart does
                // before anything else.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * STOP never enters the foreground, so plain startService is used, and any exception is
         * swallowed so callers see no failure.
         */
        fun stop(context: Context, alarmId: String) {
            try {
                context.startService(intentFor(context, ACTION_STOP, alarmId))
            } catch (_: Exception) {}
        }

        /**
         * Same delivery as stop; the service itself schedules the snooze and then stops the ring.
         */
        fun snooze(context: Context, alarmId: String) {
            try {
                context.startService(intentFor(context, ACTION_SNOOZE, alarmId))
            } catch (_: Exception) {}
        }
    }
}
