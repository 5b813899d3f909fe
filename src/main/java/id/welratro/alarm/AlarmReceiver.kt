/*
 * Receives the scheduler's fire broadcast and makes the alarm ring. Repeating alarms are rearmed
 * for their next occurrence first, then AlarmService is started; if that start throws, a
 * notification is posted directly instead. Each path writes a marker string to AlarmStore.
 */
package id.welratro.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AlarmScheduler.ACTION_FIRE) return
        val alarmId = intent.getStringExtra("alarmId") ?: return
        val appCtx = context.applicationContext
        val isOneShot = intent.getBooleanExtra(AlarmScheduler.EXTRA_ONESHOT, false)
        // A missing extra reads as 0; it is passed to the service and ends up in the marker, e.g.
        // "service:a1:r2".
        val rering = intent.getIntExtra(AlarmScheduler.EXTRA_RERING, 0)
        // Jadwalkan berikutnya (repeat harian/mingguan) — untuk one-shot tidak berulang.
        if (!isOneShot) {
            try { AlarmScheduler.scheduleNext(appCtx, alarmId) } catch (e: Exception) {}
        }
        try {
            // Bunyikan alarm via AlarmService.
            AlarmService.start(appCtx, alarmId, rering)
            AlarmStore.setLastFire(appCtx, "service:$alarmId:r$rering")
        } catch (e: Exception) {
            // Fallback bila service gagal start: tetap tampilkan notifikasi + bunyi default.
            AlarmStore.setLastFire(appCtx, "fallback:$alarmId:${e.javaClass.simpleName}")
            try { AlarmNotifier.show(appCtx, alarmId) } catch (e2: Exception) {}
        }
    }
}
