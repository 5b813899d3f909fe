/*
 * Robolectric tests of the alarm pieces around AlarmService. AlarmStore keeps alarms as JSON along
 * with a last-fire marker. AlarmScheduler computes the next weekday time and arms repeating or
 * one-shot alarms on the shadow AlarmManager. AlarmReceiver re-arms a repeating alarm, starts
 * AlarmService and records how it fired. fireNext sends the armed PendingIntent and idles the main
 * looper, so the receiver has run before the started service is read.
 */
package id.welratro.alarm

import android.app.AlarmManager
import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    private fun save(id: String) =
        AlarmStore.save(app, id, 7, 30, listOf(0, 4), "Bangun", "Ohayou!", "ame_ohayou_1", "ame", "c1")

    /** Sends the next armed alarm as AlarmManager would and returns the intent that started AlarmService. */
    private fun fireNext(): Intent {
        alarms.nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedService
    }

    /**
     * clear zeroes seconds and milliseconds, so the instants compare exactly with computed times.
     */
    private fun at(day: Int, hour: Int): Long =
        Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, day, hour, 0) }.timeInMillis

    private fun alarm(hour: Int, vararg days: Int) =
        JSONObject().put("hour", hour).put("minute", 0).put("days", JSONArray(days.toList()))

    @Test
    fun storeSavesGetsRemovesAndKeepsLastFire() {
        save("a1")
        val saved = AlarmStore.get(app, "a1")!!
        assertEquals(30, saved.getInt("minute"))
        assertEquals("[0,4]", saved.getJSONArray("days").toString())
        assertEquals("c1", saved.getString("clipId"))
        // With nothing recorded the marker reads "-"; after setLastFire only the suffix is
        // checked, because the recorded text gains a prefix ending in a colon.
        assertEquals("-", AlarmStore.getLastFire(app))
        AlarmStore.setLastFire(app, "service:a1:r0")
        assertTrue(AlarmStore.getLastFire(app).endsWith(":service:a1:r0"))
        // The marker is stored beside the alarms, so allIds also reports its key krf_last_fire.
        assertEquals(setOf("a1", "krf_last_fire"), AlarmStore.allIds(app))
        AlarmStore.remove(app, "a1")
        assertNull(AlarmStore.get(app, "a1"))
    }

    @Test
    fun computeNextMapsDaysAndSkipsPassedTimeToNextWeek() {
        // At 08:00 on monday8, day 0 at 07:00 has passed and moves a week on, while days 1 and 6
        // land one and six days later, so indices run from Monday as 0 to Sunday as 6; with no
        // days, 09:00 falls later the same day.
        val monday8 = at(14, 8)
        assertEquals(at(21, 7), AlarmScheduler.computeNext(alarm(7, 0), monday8))
        assertEquals(at(15, 7), AlarmScheduler.computeNext(alarm(7, 1), monday8))
        assertEquals(at(20, 7), AlarmScheduler.computeNext(alarm(7, 6), monday8))
        assertEquals(at(14, 9), AlarmScheduler.computeNext(alarm(9), monday8))
    }

    @Test
    fun scheduleNextArmsExactAlarmClockOnlyWhenAllowed() {
        save("a1")
        // With exact alarms allowed the alarm is an alarm clock at computeNext's time; without
        // them it is inexact, allowed while idle, and has no alarm clock info.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AlarmScheduler.scheduleNext(app, "a1")
        val exact = alarms.nextScheduledAlarm!!
        assertEquals(AlarmScheduler.computeNext(AlarmStore.get(app, "a1")!!), exact.alarmClockInfo!!.triggerTime)

        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        AlarmScheduler.scheduleNext(app, "a1")
        val inexact = alarms.peekNextScheduledAlarm()!!
        assertNull(inexact.alarmClockInfo)
        assertTrue(inexact.allowWhileIdle)
        AlarmScheduler.cancel(app, "a1")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun oneShotsAreArmedPerReringAndCancelledTogether() {
        val before = System.currentTimeMillis()
        // One-shots for the same alarm but different rerings stay separate, each five minutes out,
        // and cancelOneShots removes both.
        AlarmScheduler.scheduleOneShot(app, "a1", 5, 1)
        AlarmScheduler.scheduleOneShot(app, "a1", 5, 2)
        assertEquals(2, alarms.scheduledAlarms.size)
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime - before in 300_000L..301_000L)
        AlarmScheduler.cancelOneShots(app, "a1")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun firedAlarmRearmsStartsServiceAndRecordsLastFire() {
        save("a1")
        AlarmScheduler.scheduleNext(app, "a1")
        val started = fireNext()
        assertEquals(AlarmService.ACTION_START, started.action)
        assertEquals("a1", started.getStringExtra("alarmId"))
        assertEquals(0, started.getIntExtra("rering", -1))
        // A repeating alarm re-arms on firing, so exactly one remains scheduled, and the marker
        // records the service path with rering 0.
        assertEquals(1, alarms.scheduledAlarms.size)
        assertTrue(AlarmStore.getLastFire(app).endsWith(":service:a1:r0"))
    }

    @Test
    fun oneShotFireKeepsItsReringAndIsNotRearmed() {
        save("a1")
        AlarmScheduler.scheduleOneShot(app, "a1", 5, 2)
        assertEquals(2, fireNext().getIntExtra("rering", -1))
        // A one-shot passes its own rering through and is not re-armed.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun serviceThatCannotStartFallsBackToNotification() {
        save("a1")
        // Refuses foreground starts the way Android does for an app in the background;
        // getApplicationContext returns the wrapper, so calls through the application context also
        // meet the refusal.
        val refusing = object : ContextWrapper(app) {
            override fun getApplicationContext() = this
            override fun startForegroundService(service: Intent): ComponentName? =
                throw ForegroundServiceStartNotAllowedException("in background")
        }
        val fire = Intent(AlarmScheduler.ACTION_FIRE).putExtra("alarmId", "a1")
            .putExtra(AlarmScheduler.EXTRA_ONESHOT, true)
        AlarmReceiver().onReceive(refusing, fire)
        // The receiver falls back to showing the notification and records the exception's simple
        // class name in the marker.
        assertTrue(AlarmStore.getLastFire(app).endsWith(":fallback:a1:ForegroundServiceStartNotAllowedException"))
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("a1".hashCode()))
    }
}
