/*
 * Robolectric tests of AlarmService ringing an alarm saved in AlarmStore. The service goes to the
 * foreground with a notification offering stop and snooze actions. It loops the chosen clip, or
 * the default alarm sound, with alarm audio attributes, vibrates and takes audio focus. After a
 * minute it stops itself and arms the next rering. Shadow media info makes the clips playable, a
 * create listener captures each MediaPlayer, and actions are tapped by resending the action's
 * saved intent to the same controller.
 */
package id.welratro.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator
import android.os.VibratorManager

import com.welratro.app.MainActivity
import com.welratro.app.R

import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val vibrator: Vibrator = app.getSystemService(VibratorManager::class.java)!!.defaultVibrator
    /**
     * The clip URI is built from the raw resource id; the notifier's channel is later expected to
     * use this same URI as its sound.
     */
    private val clipUri = Uri.parse("android.resource://${app.packageName}/${R.raw.ame_ohayou_1}")
    private val clip = DataSource.toDataSource(clipUri.toString())
    private val defaultAlarm = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
    private var player: MediaPlayer? = null

    @Before
    fun setUp() {
        // Longer than the 60 s ring, so the looping clip never ends while the looper idles.
        val twoMinutes = ShadowMediaPlayer.MediaInfo(120_000, 0)
        ShadowMediaPlayer.addMediaInfo(clip, twoMinutes)
        ShadowMediaPlayer.addMediaInfo(defaultAlarm, twoMinutes)
        // Each new MediaPlayer overwrites the field, so tests inspect the last one the service
        // created.
        ShadowMediaPlayer.setCreateListener { mp, _ -> player = mp }
    }

    private fun save(soundName: String = "ame_ohayou_1") =
        AlarmStore.save(app, "a1", 7, 0, emptyList(), "Bangun", "Ohayou!", soundName, "ame", "c1")

    /**
     * Builds the service from the intent that start queued and runs one start command, returning
     * the controller so later commands reach the same instance.
     */
    private fun ring(rering: Int = 0, soundName: String = "ame_ohayou_1"): ServiceController<AlarmService> {
        save(soundName)
        AlarmService.start(app, "a1", rering)
        return Robolectric.buildService(AlarmService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
    }

    /** Taps the ringing notification's action at [index], as the user would. */
    private fun tap(controller: ServiceController<AlarmService>, index: Int) {
        val action = shadowOf(controller.get()).lastForegroundNotification.actions[index]
        controller.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, 2)
    }

    /**
     * Reads the rering extra of the earliest scheduled alarm, or null when nothing is armed;
     * nextScheduledAlarm also removes that alarm from the shadow's list.
     */
    private fun nextReringArmed(): Int? = alarms.nextScheduledAlarm?.let {
        shadowOf(it.operation).savedIntent.getIntExtra(AlarmScheduler.EXTRA_RERING, -1)
    }

    @Test
    fun startRingsClipInForegroundThenStopsAfterMinuteAndReringsLater() {
        val service = ring().get()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("Bangun", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ohayou!", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Matikan", "Tunda 5 mnt"), n.actions.map { it.title })
        assertSame(n.contentIntent, n.fullScreenIntent)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("karafuruapp://alarm?ringing=a1&memberSlug=ame&clipId=c1", open.dataString)
        assertEquals(clip, shadowOf(player).dataSource)
        assertTrue(player!!.isLooping && player!!.isPlaying)
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(player).audioAttributes?.usage)
        assertTrue(shadowOf(vibrator).isVibrating)
        assertNotNull(shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest)

        // Idling a minute runs the service's stop timer; the first ring, rering 0, then arms
        // rering 1.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(shadowOf(vibrator).isVibrating)
        assertEquals(1, nextReringArmed())
    }

    @Test
    fun reringStopsAtThree() {
        // Rering 2 still arms rering 3, but ringing at rering 3 arms nothing, so the count stops
        // at three.
        ring(2)
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals(3, nextReringArmed())
        ring(3)
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals(null, nextReringArmed())
    }

    @Test
    fun unknownClipRingsDefaultAlarmSound() {
        // A sound name with no matching raw clip falls back to the system default alarm URI.
        ring(soundName = "tidak_ada")
        assertEquals(defaultAlarm, shadowOf(player).dataSource)
    }

    @Test
    fun deletedAlarmStillGoesToForegroundBeforeStopping() {
        // With no saved alarm for the id, the service still enters the foreground with the media
        // playback type before stopping itself, as a service started through
        // startForegroundService has to.
        AlarmService.start(app, "gone")
        val service = Robolectric.buildService(AlarmService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.foregroundServiceType)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun stopActionSilencesAndEndsService() {
        val controller = ring()
        // Action 0 is the stop action: it releases the player, stops vibration, abandons audio
        // focus and leaves no rering armed.
        tap(controller, 0)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(shadowOf(vibrator).isVibrating)
        assertNotNull(shadowOf(app.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusRequest)
        assertEquals(null, nextReringArmed())
    }

    @Test
    fun snoozeActionStopsAndRingsAgainInFiveMinutes() {
        val controller = ring(2)
        val before = System.currentTimeMillis()
        // Action 1 is the snooze action: it arms a one-shot 300 000 ms ahead, with up to a second
        // allowed for elapsed time, and carries rering 0, so the count restarts after a snooze.
        tap(controller, 1)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime - before in 300_000L..301_000L)
        assertEquals(0, nextReringArmed())
    }

    @Test
    fun notifierShowsAlarmOnItsChannel() {
        save()
        AlarmNotifier.show(app, "a1")
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // The notifier posts under the alarm id's hashCode, so each alarm id has one notification
        // slot.
        val n = shadowOf(nm).getNotification("a1".hashCode())
        assertEquals("Bangun", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("karafuruapp://alarm?ringing=a1&memberSlug=ame&clipId=c1", shadowOf(n.fullScreenIntent).savedIntent.dataString)
        assertEquals(clipUri, nm.getNotificationChannel(n.channelId).sound)
    }
}
