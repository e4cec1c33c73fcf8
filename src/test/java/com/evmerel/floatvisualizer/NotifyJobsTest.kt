/*
 * Robolectric tests for the app's reminder workers, its push-message handling and its
 * volume-control receiver. Each test starts from a booted app and a new AppPref, so a "remove ads"
 * flag set by one test does not leak into the next. Workers are built through WorkManager's own
 * worker factory and run synchronously, and posted notifications are read back from the shadow
 * NotificationManager. A notification is "tapped" by firing its content intent and draining the
 * main looper. The audio shadow records into a companion list that lives across tests, so its test
 * clears it first.
 */
package com.evmerel.floatvisualizer

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.prefs.DeviceUtils
import app.prefs.Settings2
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.activities.SplashActivity
import com.evmerel.floatvisualizer.notification.push.service.FCMIntentService
import com.evmerel.floatvisualizer.notification.workmanager.NotificationWorkManager
import com.evmerel.floatvisualizer.notification.workmanager.NotificationWorkStart
import com.evmerel.floatvisualizer.receiver.RemoteViewEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager
import org.robolectric.util.ReflectionHelpers
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Issue 13: reminder workers, push messages, the volume receiver. */
@RunWith(RobolectricTestRunner::class)
class NotifyJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Fetched on every access, so each read sees the current system service and its shadow.
     */
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val nm get() = shadowOf(manager)
    /**
     * The tests expect the reminder to be enqueued as unique work named after the worker's simple
     * class name.
     */
    private val start = NotificationWorkStart::class.java.simpleName

    @Before
    fun setUp() {
        AppStart.boot()
        // Replaces AppPref's static singleton with one over the test application, so every test
        // reads and writes preferences through a fresh instance.
        ReflectionHelpers.setStaticField(AppPref::class.java, "instance", AppPref(app))
    }

    /**
     * With this flag set, the tests below expect neither the reminder nor a push to post anything.
     */
    private fun removeAds() = AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)

    /** Runs a worker as WorkManager would: made by its worker factory with the work's id. */
    private fun runWorker(type: Class<out Worker>, id: UUID = UUID.randomUUID()) {
        val wm = WorkManagerImpl.getInstance(app)
        // Hand-built parameters: the given id lets a worker act on the enqueued reminder's id,
        // attempt count and generation are 0, and the inline executor runs background work on the
        // calling thread.
        val params = WorkerParameters(id, Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, { it.run() },
            wm.workTaskExecutor, wm.configuration.workerFactory, WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // The configured factory is tried first, falling back to reflective construction of the
        // class by name.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, type.name, params) as Worker
        // doWork runs synchronously on the test thread and must report success, otherwise the test
        // fails here.
        assertEquals(androidx.work.ListenableWorker.Result.success(), worker.doWork())
    }

    /**
     * Joins title and text with "|" so one equality checks both.
     */
    private fun text(n: Notification) = "${n.extras.getString(Notification.EXTRA_TITLE)}|${n.extras.getString(Notification.EXTRA_TEXT)}"

    /** Taps [n] and returns the screen it opens. */
    private fun tap(n: Notification): Intent {
        n.contentIntent.send()
        // Sending only queues the start; idling the main looper lets it be recorded.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity consumes the recorded intent, so each tap is read exactly once.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun periodicWorkReschedulesReminderWhichPostsNotificationOpeningSplash() {
        val workManager = WorkManager.getInstance(app)
        // a reminder left from an earlier run, a day away: the periodic work must replace it (the policy is KEEP)
        val stale = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java).setInitialDelay(1, TimeUnit.DAYS).build()
        // Blocking on the result makes sure the stale request exists before the periodic worker
        // runs.
        workManager.enqueueUniqueWork(start, ExistingWorkPolicy.KEEP, stale).result.get()

        // Read before the worker runs, so the worker's own computation may be up to a minute
        // later.
        val expected = DeviceUtils.getNotificationIntervalMinutes()
        runWorker(NotificationWorkManager::class.java)
        val works = workManager.getWorkInfosForUniqueWork(start).get()
        // Exactly one request may be waiting; the stale one must have been replaced, not kept
        // beside it.
        val reminder = works.single { it.state == WorkInfo.State.ENQUEUED }
        assertTrue(works.none { it.id == stale.id && it.state == WorkInfo.State.ENQUEUED })
        // Converting milliseconds to minutes truncates, so a delay of expected minutes minus a few
        // seconds reads as expected - 1.
        assertTrue(TimeUnit.MILLISECONDS.toMinutes(reminder.initialDelayMillis) in expected - 1..expected)
        assertEquals(androidx.work.NetworkType.CONNECTED, reminder.constraints.requiredNetworkType)

        // Runs the reminder with the enqueued request's id, as WorkManager would.
        runWorker(NotificationWorkStart::class.java, reminder.id)
        val posted = nm.allNotifications.single()
        assertEquals("${app.getString(R.string.notification_title)}|${app.getString(R.string.notification_body)}", text(posted))
        assertEquals("${app.packageName}ANDROID", posted.channelId)
        val opened = tap(posted)
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra(Settings2.launchedFromNotifKey, false))

        manager.cancelAll()
        removeAds()
        // Same reminder, but with ads removed it must post nothing.
        runWorker(NotificationWorkStart::class.java, reminder.id)
        assertTrue(nm.allNotifications.isEmpty())
    }

    /** Morning slot (9:00), evening slot (21:00), and after both the next morning; the zone sets the local time. */
    @Test
    fun minutesUntilNextSlotPicksMorningEveningOrNextMorning() {
        val zone = TimeZone.getDefault()
        // local 04:30 -> 270 minutes to 09:00; 15:30 -> 330 to 21:00; 23:30 -> 570 to 09:00 the next day
        val cases = mapOf(4 * 60 + 30 to 270L, 15 * 60 + 30 to 330L, 23 * 60 + 30 to 570L)
        try {
            for ((local, expected) in cases) {
                // Current UTC minute of the day, 0..1439.
                val utc = (System.currentTimeMillis() / 60_000 % 1440).toInt()
                // Offset that turns the current UTC minute into the wanted local minute, kept
                // within -720..719. For example, local 270 with UTC 1000 gives floorMod(-10, 1440)
                // = 1430, minus 720 = 710, so the zone is GMT+11:50 and 1000 + 710 = 1710, which
                // is 270 mod 1440.
                val offset = Math.floorMod(local - utc + 720, 1440) - 720
                // Builds a custom "GMT+hh:mm" id from the offset's sign, hours and minutes.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(if (offset < 0) "-" else "+", abs(offset) / 60, abs(offset) % 60)))
                val minutes = DeviceUtils.getNotificationIntervalMinutes()
                // Two minutes of slack cover a minute boundary passing between the offset
                // calculation and the call.
                assertTrue("local $local: $minutes", minutes in expected - 2..expected)
            }
        } finally {
            // Restores the zone even after a failed assertion, since the default zone is shared by
            // every later test.
            TimeZone.setDefault(zone)
        }
    }

    private fun push(vararg extras: Pair<String, String>) {
        val service = Robolectric.buildService(FCMIntentService::class.java).create().get()
        val bundle = Bundle().apply {
            // A new message id for every call, so no two pushes in a test share one.
            putString("google.message_id", UUID.randomUUID().toString())
            extras.forEach { putString(it.first, it.second) }
        }
        // Feeds the bundle to the service as an incoming RECEIVE intent; idling then runs anything
        // it posted to the main thread.
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pushWithNotificationPostsTitleAndBodyOnPushChannel() {
        push("gcm.notification.title" to "Sale", "gcm.notification.body" to "Today only", "gcm.n.e" to "1")
        val posted = nm.allNotifications.single()
        assertEquals("Sale|Today only", text(posted))
        assertEquals("${app.packageName}PUSH", posted.channelId)
        assertEquals(SplashActivity::class.java.name, tap(posted).component!!.className)

        manager.cancelAll()
        // A message carrying no notification keys must not post anything.
        push("message" to "data only")
        assertTrue(nm.allNotifications.isEmpty())
        removeAds()
        // The same notification push as before, now with ads removed, must be suppressed.
        push("gcm.notification.title" to "Sale", "gcm.notification.body" to "Today only", "gcm.n.e" to "1")
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun reminderAndPushShownTogetherEachOpenTheirOwnIntent() {
        push("gcm.notification.title" to "Sale", "gcm.notification.body" to "Today only", "gcm.n.e" to "1")
        runWorker(NotificationWorkStart::class.java)
        // The two notifications are told apart by channel; if both used one channel, one would be
        // lost from the map.
        val shown = nm.allNotifications.associateBy { it.channelId }
        assertTrue(tap(shown.getValue("${app.packageName}ANDROID")).getBooleanExtra(Settings2.launchedFromNotifKey, false))
        assertEquals(SplashActivity::class.java.name, tap(shown.getValue("${app.packageName}PUSH")).component!!.className)
    }

    /** Records the volume panels the receiver asks for. */
    @Implements(AudioManager::class)
    class RecordingAudioManager : ShadowAudioManager() {
        @Implementation
        override fun adjustStreamVolume(streamType: Int, direction: Int, flags: Int) {
            // Records only requests that leave the volume unchanged but ask for the panel, which
            // is how the receiver is expected to show a stream.
            if (direction == AudioManager.ADJUST_SAME && flags and AudioManager.FLAG_SHOW_UI != 0) shown += streamType
            super.adjustStreamVolume(streamType, direction, flags)
        }

        /**
         * A companion list, so the test can read it without extracting the shadow; it outlives
         * each test and is cleared before use.
         */
        companion object { val shown = mutableListOf<Int>() }
    }

    private fun send(code: Int) {
        // An explicit intent to the receiver, carrying the action code in the audio controller
        // extra.
        app.sendBroadcast(Intent(app, RemoteViewEventListener::class.java).putExtra(Settings2.audioControllerIntentKey, code))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(shadows = [RecordingAudioManager::class])
    fun volumeReceiverShowsEachStreamAndCyclesRinger() {
        RecordingAudioManager.shown.clear()
        val codes = listOf(Settings2.ringVolumeAction, Settings2.notificationVolumeAction, Settings2.musicVolumeAction,
            Settings2.alarmVolumeAction, Settings2.systemVolumeAction, Settings2.voiceCallVolumeAction)
        codes.forEach { send(it) }
        // Order matters: each code must show its own stream, in the order the codes were sent.
        assertEquals(listOf(AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL), RecordingAudioManager.shown)

        val audio = app.getSystemService(AudioManager::class.java)
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        send(Settings2.ringerModeAction)
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode) // no policy access: left alone
        // After policy access is granted, each ringer-mode broadcast must step silent to vibrate
        // to normal and back to silent.
        nm.setNotificationPolicyAccessGranted(true)
        val modes = (1..3).map { send(Settings2.ringerModeAction); audio.ringerMode }
        assertEquals(listOf(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT), modes)
    }
}
