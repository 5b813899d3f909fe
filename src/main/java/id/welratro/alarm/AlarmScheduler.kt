package id.welratro.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import java.util.Calendar

import org.json.JSONObject

/** Hitung & atur jadwal exact alarm berikutnya per alarm. */
object AlarmScheduler {
    const val ACTION_FIRE = "id.welratro.alarm.FIRE"
    const val EXTRA_ONESHOT = "oneShot"
    const val EXTRA_RERING = "rering"

    /**
     * Cancel and reschedule find this PendingIntent by request code and intent action. Extras do
     * not count in that match, so putting "alarmId" again does not create a second alarm.
     */
    fun intentFor(context: Context, id: String): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_FIRE
            putExtra("alarmId", id)
        }
        return PendingIntent.getBroadcast(
            context,
            id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun cancel(context: Context, id: String) {
        try {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(intentFor(context, id))
        } catch (e: Exception) {}
    }

    /** Hari terdekat (epoch ms) sesuai `days` + jam-menit; skip hari yang sudah lewat. */
    fun computeNext(data: JSONObject, now: Long = System.currentTimeMillis()): Long {
        val hour = data.optInt("hour", 7)
        val minute = data.optInt("minute", 0)
        val days = mutableSetOf<Int>()
        val arr = data.optJSONArray("days")
        // Entries that are not ints become -1, which never matches a day 0..6.
        if (arr != null) for (i in 0 until arr.length()) days.add(arr.optInt(i, -1))

        // Offsets 0..7 cover eight days, so a day whose time has already passed today is found one
        // week later. Example: now Monday 08:00, hour 7, days [0]: offset 0 is Monday 07:00 and is
        // skipped; offset 7 gives next Monday 07:00.
        for (offset in 0..7) {
            val cal = Calendar.getInstance().apply {
                timeInMillis = now
                add(Calendar.DAY_OF_YEAR, offset)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            if (cal.timeInMillis <= now) continue
            // MO=0 .. SU=6
            val dow = cal.get(Calendar.DAY_OF_WEEK) // SUN=1..SAT=7
            // Maps MONDAY(2)→0 … SATURDAY(7)→5 and SUNDAY(1)→6.
            val norm = if (dow == Calendar.SUNDAY) 6 else dow - 2
            if (days.isEmpty() || days.contains(norm)) return cal.timeInMillis
        }
        // fallback: 24 jam dari sekarang
        return now + 24 * 60 * 60 * 1000L
    }

    /** Intent tap default saat ringing (buka app). */
    private fun showIntent(context: Context, id: String): PendingIntent {
        val pm = context.packageManager
        val launch = pm.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN).apply {
            setPackage(context.packageName)
        }
        launch.action = Intent.ACTION_VIEW
        launch.data = Uri.parse("karafuruapp://alarm")
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code id.hashCode() + 999 stays apart from the notifier's id.hashCode() + 1.
        return PendingIntent.getActivity(
            context, id.hashCode() + 999, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun canExact(context: Context): Boolean {
        // Before Android S, exact alarms need no runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return try {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.canScheduleExactAlarms()
        } catch (e: Exception) { false }
    }

    /** Pasang alarm di [triggerAt] lewat [pi]: setAlarmClock bila exact diizinkan, selain itu setAndAllowWhileIdle. */
    private fun arm(context: Context, id: String, pi: PendingIntent, triggerAt: Long) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (!canExact(context)) {
            // izin exact belum ada: pakai alarm tidak-exact yang tetap jalan saat Doze.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            return
        }
        // setAlarmClock lists the alarm in the system's alarm-clock UI; tapping that entry fires
        // showIntent.
        am.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAt, showIntent(context, id)), pi)
    }

    /**
     * Jadwalkan SATU alarm sekali-jalan pada `now + delayMinutes`; tiap re-ring
     * (indeks ke-[rering]) diberi PendingIntent unik (requestCode berbeda) supaya tak saling tabrak.
     */
    fun scheduleOneShot(context: Context, id: String, delayMinutes: Long, rering: Int) {
        // Example: delayMinutes 5 gives now + 300000 ms.
        val triggerAt = System.currentTimeMillis() + delayMinutes * 60_000L
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_FIRE
            putExtra("alarmId", id)
            putExtra(EXTRA_ONESHOT, true)
            putExtra(EXTRA_RERING, rering)
        }
        // requestCode per-rering → tiap one-shot punya PendingIntent tersendiri (tak ditimpa).
        val pi = PendingIntent.getBroadcast(
            context,
            (id + "#" + rering + "#oneshot").hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        arm(context, id, pi, triggerAt)
    }

    /** Batalkan semua one-shot (rering 0..maxRering) untuk alarm [id]. */
    fun cancelOneShots(context: Context, id: String, maxRering: Int = AlarmService.RERING_MAX) {
        try {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The default covers rering 0..RERING_MAX; one-shots with a higher index stay armed.
            for (r in 0..maxRering) {
                val intent = Intent(context, AlarmReceiver::class.java).apply {
                    action = ACTION_FIRE
                }
                val pi = PendingIntent.getBroadcast(
                    context,
                    (id + "#" + r + "#oneshot").hashCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                am.cancel(pi)
            }
        } catch (e: Exception) {}
    }

    /** Set/ulang exact alarm untuk alarm `id`. Aman dipanggil berulang. */
    fun scheduleNext(context: Context, id: String) {
        val data = AlarmStore.get(context, id) ?: return
        val triggerAt = computeNext(data)
        // Reusing intentFor's request code makes a new schedule replace the earlier one for this
        // id.
        arm(context, id, intentFor(context, id), triggerAt)
    }

}
