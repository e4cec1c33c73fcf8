/*
 * Robolectric tests, run with native graphics, for the permission screen, the overlay service, the
 * notification listener's music detection, and the effects the visualizer draws. Two shadows make
 * drawing observable. Capture replaces the audio Visualizer, feeds it a fixed FFT pattern, and
 * keeps the last instance in a static so tests can trigger frames. PaintedSurface backs each
 * SurfaceView with a 360x240 bitmap whose pixels are counted. The usual path is: seed preferences,
 * start the service, put apps in front through usage events, announce a playing player by
 * broadcast, trigger a capture, then inspect the surface. setUp resets the preference singleton,
 * the listener's current package and Capture.last before every test.
 */
package com.evmerel.floatvisualizer

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.audiofx.Visualizer
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.provider.Settings
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import app.prefs.Settings2
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.activities.AllPermissionActivity
import com.evmerel.floatvisualizer.activities.SplashActivity
import com.evmerel.floatvisualizer.activities.VisaulizerActivity
import com.evmerel.floatvisualizer.activities.VisualizerPatternEditActivity
import com.evmerel.floatvisualizer.services.NotificationService
import com.evmerel.floatvisualizer.services.OverLayService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowVisualizer
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Issue 9: the permission screen, the overlay service, music detection and the live visualizer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [OverlayJobsTest.Capture::class, OverlayJobsTest.PaintedSurface::class])
class OverlayJobsTest {

    /** The platform's audio capture, which Robolectric lacks: sizes, a sampling rate and FFT data; keeps the last one made. */
    @Implements(Visualizer::class)
    class Capture : ShadowVisualizer() {
        /**
         * Set when the visualizer is released, so tests can check that capture ended when the
         * overlay hid or stopped.
         */
        var released = false
        /**
         * The platform reports the sampling rate in milliHertz, so this is 44.1 kHz.
         */
        @Implementation override fun native_getSamplingRate(): Int = 44100000
        @Implementation override fun setDataCaptureListener(l: Visualizer.OnDataCaptureListener?, rate: Int, wave: Boolean, fft: Boolean): Int {
            // Whichever visualizer registered a listener last becomes the one capture() triggers.
            last = this
            setSource(object : VisualizerSource {
                // Fills every byte with (i * 37 % 120 + 5), always in 5..124 and varying by index.
                // For example, byte 0 is 5, byte 1 is 42 and byte 4 is 33, so every bin has some
                // magnitude.
                override fun getFft(fft: ByteArray): Int { for (i in fft.indices) fft[i] = (i * 37 % 120 + 5).toByte(); return 0 }
            })
            return super.setDataCaptureListener(l, rate, wave, fft)
        }
        /**
         * Only records the release and does not call through.
         */
        @Implementation override fun native_release() { released = true }
        companion object {
            var last: Capture? = null
            /**
             * Capture sizes from 128 to 1024 bytes.
             */
            @JvmStatic @Implementation fun getCaptureSizeRange(): IntArray = intArrayOf(128, 1024)
            /**
             * In milliHertz, so at most 20 captures per second.
             */
            @JvmStatic @Implementation fun getMaxCaptureRate(): Int = 20000
        }
    }

    /** A SurfaceView whose canvas is a bitmap (Robolectric's hands out none). */
    @Implements(SurfaceView::class)
    class PaintedSurface : ShadowSurfaceView() {
        /**
         * One bitmap per shadowed view, and the same one for its whole life.
         */
        val bitmap: Bitmap = Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888)
        /**
         * Each lock wraps the same bitmap, so pixels drawn stay there until the code under test
         * clears them.
         */
        private val holder = object : FakeSurfaceHolder() { override fun lockCanvas() = Canvas(bitmap) }
        @Implementation override fun getHolder(): SurfaceHolder = holder
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Reads through the AppPref instance installed in setUp.
     */
    private val prefs get() = AppPref.getInstance().sharedPreferences
    /**
     * The flattened component name in the form the enabled_notification_listeners setting lists.
     */
    private val listener get() = ComponentName(app, NotificationService::class.java).flattenToString()

    @Before
    fun setUp() {
        AppStart.boot()
        ReflectionHelpers.setStaticField(AppPref::class.java, "instance", AppPref(app))
        // Gives the listener a known starting package; the music-detection test expects
        // defaultPackage() to still return "aaa" while nothing plays.
        ReflectionHelpers.setStaticField(NotificationService::class.java, "currentPackageName", "aaa")
        // Cleared so a test that never registers a capture listener fails at capture() instead of
        // reusing an earlier test's instance.
        Capture.last = null
    }

    /**
     * Advances the main looper's clock by ms, running every task posted to it within that time.
     */
    private fun idle(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    /** The pixels a surface shows, ARGB. */
    private fun SurfaceView.pixels(): IntArray = Shadow.extract<PaintedSurface>(this).bitmap.let { b ->
        IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    }

    private fun IntArray.painted() = count { Color.alpha(it) != 0 }

    /** How many shown pixels have about [colour]'s colour and alpha. */
    private fun IntArray.near(colour: Int, tolerance: Int = 12) = count { p ->
        Color.alpha(p) != 0 && (0..24 step 8).all { Math.abs((p shr it and 255) - (colour shr it and 255)) <= tolerance }
    }

    /** The first row that shows anything. */
    private fun IntArray.top(width: Int = 360) = indexOfFirst { Color.alpha(it) != 0 } / width

    /** Brings [pkg] to the front as the usage events report it, and lets the service's tracker poll. */
    private fun foreground(pkg: String) {
        // Stamped a millisecond in the past, so a usage query ending now includes the event.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND)
        // Long enough for the service to see the new foreground app before the test checks
        // visibility.
        idle(1100)
    }

    /**
     * The package restriction limits delivery to this app's receivers; idling delivers it before
     * returning.
     */
    private fun broadcast(intent: Intent) { app.sendBroadcast(intent.setPackage(app.packageName)); looper.idle() }

    /**
     * Delivers one FFT frame from the current source to the registered listener.
     */
    private fun capture() { Capture.last!!.triggerDataCapture() }

    private fun startService(): ServiceController<OverLayService> {
        // Each list is a "-"-joined string of package names. The chosen apps are home,
        // com.example.reader and this app, and the chosen players are com.example.radio and
        // AppStart.PLAYER.
        prefs.edit().putString(Settings2.overAppVisualizerKey, "${AppStart.HOME}-com.example.reader-${app.packageName}")
            .putString(Settings2.selectedMusicAppKey, "com.example.radio-${AppStart.PLAYER}-").commit()
        // Grants listener access by writing the secure setting directly.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener)
        // Only created, with no start command sent.
        return Robolectric.buildService(OverLayService::class.java).create()
    }

    /**
     * single() fails unless the service added exactly one window view.
     */
    private fun overlay() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.single() as SurfaceView

    @Test
    fun permissionScreenAsksEachGrantInTurnThenStartsTheOverlayAndOpensTheList() {
        val usage = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Usage access starts ungranted, so the screen must ask for it last.
        usage.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val screen = Robolectric.buildActivity(AllPermissionActivity::class.java).setup().get()
        val b = screen.binding
        // Ticks in order: audio, notification listener, overlay.
        fun ticks() = listOf(b.runtimePermissionCheck, b.notificationCheck, b.overlayCheck).map { it.visibility == View.VISIBLE }
        // Consumes the next started-for-result intent, so each settings page is read once.
        fun nextSettings() = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(listOf(false, false, false), ticks())

        b.allowButton.performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric does not answer permission requests, so the grant and the result are fed in
        // by hand.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(true, false, false), ticks())

        var settings = nextSettings()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.action)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener)
        // The grant is made before the result is returned with RESULT_CANCELED, so the screen must
        // re-check the grant itself rather than rely on the result code.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(true, true, false), ticks())

        settings = nextSettings()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(true, true, true), ticks())

        settings = nextSettings()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)
        // Before usage access is given, the overlay service must not have been started.
        assertNull(shadowOf(app).nextStartedService)
        usage.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null)

        assertEquals(OverLayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(VisaulizerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun permissionScreenRefusedWithoutRationaleShowsTheRationaleWhoseButtonOpensAppSettings() {
        val screen = Robolectric.buildActivity(AllPermissionActivity::class.java).setup().get()
        screen.binding.allowButton.performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        // Denial is reported with no rationale shown first, which must bring up the rationale
        // dialog.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.rationale_settings).performClick()
        val settings = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for this package's details.
        assertEquals("package:${app.packageName}", settings.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun permissionScreenWithTheOtherGrantsAlreadyGivenStartsTheOverlayOnceAudioIsGranted() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        fun opensTheList(screen: AllPermissionActivity) {
            // Drains started services until one is the overlay service, since the overlay service
            // need not be the first one started.
            assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component!!.className == OverLayService::class.java.name })
            assertTrue(screen.isFinishing)
            assertEquals(VisaulizerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
        // Audio granted at the request, then with audio granted too, a tap on allow.
        val screen = Robolectric.buildActivity(AllPermissionActivity::class.java).setup().get()
        screen.binding.allowButton.performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        opensTheList(screen)
        // A second screen with audio already granted: a single tap on allow must be enough.
        val again = Robolectric.buildActivity(AllPermissionActivity::class.java).setup().get()
        again.binding.allowButton.performClick()
        opensTheList(again)
    }

    @Test
    fun overlayServiceRunsInTheForegroundAndShowsTheEffectOverChosenAppsWhileAChosenPlayerPlays() {
        // Effect 3 is the one saved before the service starts.
        prefs.edit().putInt(Settings2.showVisualizerKey, 3).commit()
        val controller = startService()
        val service = controller.get()

        // In the foreground with its silent notification; a tap opens the app.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(123, shadowOf(service).lastForegroundNotificationId)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)
        // Low importance and no sound keep the foreground notification silent.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        assertNull(channel.sound)
        notification.contentIntent.send()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The listener is started (access granted) and the window is on the screen, hidden until a player plays.
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val surface = overlay()
        // With no player reported as playing, the window stays hidden even after time passes.
        idle(600)
        assertEquals(View.GONE, surface.visibility)

        // A listed app in front and a listed player playing (second entries of both lists): the saved effect draws.
        foreground("com.example.reader")
        // A listed app in front is not enough on its own; a listed player must also be playing.
        assertEquals(View.GONE, surface.visibility)
        broadcast(Intent(Settings2.changeMusicPlayerKey).putExtra(Settings2.musicPlayerPackageKey, AppStart.PLAYER))
        // Time for the service to react to the broadcast before visibility is checked.
        idle(150)
        assertEquals(View.VISIBLE, surface.visibility)
        capture()
        val effect3 = surface.pixels()
        assertTrue(effect3.painted() > 0)

        // Over the app itself and over an app not chosen it hides and the drawing stops.
        foreground(app.packageName)
        assertEquals(View.GONE, surface.visibility)
        // Hiding must also clear the surface, not just hide it.
        assertEquals(0, surface.pixels().painted())
        assertTrue(Capture.last!!.released)
        // A listed app in front again brings the overlay back while the player is still playing.
        foreground(AppStart.HOME)
        assertEquals(View.VISIBLE, surface.visibility)
        foreground("com.example.notes")
        assertEquals(View.GONE, surface.visibility)
        // Ends on a listed app so the overlay is showing and drawing for the effect switch below.
        foreground(AppStart.HOME)
        idle(150)

        // Another effect applied: the overlay switches to it.
        prefs.edit().putInt(Settings2.showVisualizerKey, 8).commit()
        broadcast(Intent(Settings2.visualizerChangeAction))
        idle(150)
        capture()
        // A different effect must change at least one pixel for the same FFT frame.
        assertNotEquals(effect3.toList(), surface.pixels().toList())

        // A new position.
        prefs.edit().putString(Settings2.gravityKey, Settings2.customPositionKey)
            .putInt(Settings2.visualizerXKey, 40).putInt(Settings2.visualizerYKey, 300).commit()
        broadcast(Intent(Settings2.locationChangeBroadcastKey))
        val params = surface.layoutParams as WindowManager.LayoutParams
        assertEquals(listOf(40, 300), listOf(params.x, params.y))

        // Stopping removes the window and ends the capture.
        val capture = Capture.last!!
        controller.destroy()
        // Destroying the service must remove its only window.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.isEmpty())
        assertTrue(capture.released)
    }

    @Test
    fun notificationListenerReportsThePlayingSessionAndTheServiceShowsTheOverlay() {
        startService()
        val surface = overlay()
        foreground(AppStart.HOME)
        // A controller for pkg, whose playback state is set directly on its shadow.
        fun session(pkg: String, state: Int) = MediaController(app, MediaSession(app, pkg).sessionToken).also {
            shadowOf(it).setPackageName(pkg)
            shadowOf(it).setPlaybackState(PlaybackState.Builder().setState(state, 0, 1f).build())
        }
        val sessions = shadowOf(app.getSystemService(MediaSessionManager::class.java))
        // A listed player that is only paused must not count as playing.
        sessions.addController(session("com.example.radio", PlaybackState.STATE_PAUSED))
        Robolectric.buildService(NotificationService::class.java).create()
        idle(400)
        assertEquals("aaa", NotificationService.defaultPackage())
        assertEquals(View.GONE, surface.visibility)

        sessions.addController(session(AppStart.PLAYER, PlaybackState.STATE_PLAYING))
        idle(400)
        // The listener must announce the playing package with the same broadcast that the service
        // listens for.
        val sent = shadowOf(app).broadcastIntents.last { it.action == Settings2.changeMusicPlayerKey }
        assertEquals(AppStart.PLAYER, sent.getStringExtra(Settings2.musicPlayerPackageKey))
        assertEquals(AppStart.PLAYER, NotificationService.defaultPackage())
        assertEquals(View.VISIBLE, surface.visibility)
    }

    @Test
    fun eachEffectDrawsTheSavedLookFromPreferencesAndFromTheEditValuesAndStopClearsIt() {
        val main = Color.rgb(0, 200, 80)
        val top = Color.rgb(255, 235, 0)
        // Effects drawn without a top colour must leave no pixel near it.
        val withTop = listOf(10, 12, 13, 14, 15) // the effects that draw a top colour too
        /** Draws effect [i] on [surface] solid, taller, as a gradient and solid again, each look set by [set], and checks the pixels. */
        fun check(i: Int, surface: SurfaceView, set: (height: Float, gradient: Boolean) -> Unit) {
            // Applies a look, renders one frame and copies the resulting pixels.
            fun frame(height: Float, gradient: Boolean) = set(height, gradient).let { capture(); surface.pixels() }
            // The kept pixels are the first frame's; a second frame with the same look is then
            // drawn before the taller one.
            val solid = frame(20f, false).also { frame(20f, false) }
            val tall = frame(40f, false)
            val gradient = frame(40f, true)
            // Pixels where blue beats red by more than 40, the blue end of the red-to-blue
            // gradient.
            val bluish = gradient.count { Color.alpha(it) > 0 && Color.blue(it) > Color.red(it) + 40 }
            val again = frame(20f, false)
            // Expected in order: the main colour is drawn; the top colour appears only for effects
            // in withTop; the taller frame starts on a higher row; the gradient frame has no
            // main-colour pixels but has reddish and bluish ones; and switching back draws the
            // main colour again. The message names the storage mode and the effect.
            assertEquals("${Settings2.storageMode} effect $i", listOf(true, i in withTop, true, true, true), listOf(
                solid.near(main) > 0, solid.near(top) > 0, tall.top() < solid.top(),
                gradient.near(main) == 0 && gradient.near(Color.RED, 60) > 0 && bluish > 0, again.near(main) > 0))
        }

        // Preferences: the overlay service draws the saved effect, switching at each effect-changed broadcast.
        prefs.edit().putBoolean(Settings2.showVizDefaultKey, false).putInt(Settings2.showVisColorKey, main)
            .putInt(Settings2.showVisColorTopKey, top).putInt(Settings2.colorStartKey, Color.RED).putInt(Settings2.showRightGradientKey, Color.BLUE)
            .putInt(Settings2.showAlphaKey, 255).putFloat(Settings2.showVisWidthKey, 32f).putFloat(Settings2.showVisSpreadKey, 0.5f).commit()
        startService()
        val overlay = overlay()
        foreground(AppStart.HOME)
        broadcast(Intent(Settings2.changeMusicPlayerKey).putExtra(Settings2.musicPlayerPackageKey, AppStart.PLAYER))
        // Walks through all 16 effects, switching the saved one and announcing it each time.
        for (i in 0 until 16) {
            prefs.edit().putInt(Settings2.showVisualizerKey, i).commit()
            broadcast(Intent(Settings2.visualizerChangeAction))
            // Right after a switch, and before any capture, the surface must be blank.
            assertEquals(0, overlay.pixels().painted())
            idle(150)
            check(i, overlay) { height, gradient ->
                prefs.edit().putFloat(Settings2.showVisHeightKey, height).putBoolean(Settings2.showGradientKey, gradient).commit()
            }
        }

        // Edit values: the pattern edit screen draws the effect being edited; leaving it stops the drawing.
        for (i in 0 until 16) {
            // The edit screen is opened for effect i through the passed extra.
            val edit = Robolectric.buildActivity(VisualizerPatternEditActivity::class.java,
                Intent(app, VisualizerPatternEditActivity::class.java).putExtra(Settings2.passDataKey, i)).setup()
            idle(350)
            val preview = edit.get().binding.videoSurface
            // The edit screen reads these statics, which are set only after it is set up and has
            // idled, before drawing the frames.
            Settings2.singleColor = main; Settings2.thirdColor = top; Settings2.colorStart = Color.RED; Settings2.colorEnd = Color.BLUE
            Settings2.visualizerAngle = 255; Settings2.visualizerSpacing = 32f; Settings2.visualizerScale = 0.5f
            check(i, preview) { height, gradient -> Settings2.visualizerHeight = height; Settings2.isGradientEnabled = gradient }
            // Pausing the edit screen must clear its preview.
            edit.pause()
            assertEquals(0, preview.pixels().painted())
            edit.stop().destroy()
        }
    }

    /** What a new effect [i] draws through the engine from one FFT frame whose only byte set is [at]. */
    private fun fresh(i: Int, at: Int): IntArray {
        // A new surface each call, so earlier frames cannot show through.
        val surface = SurfaceView(app)
        // Starts the shared engine with a new instance of the first class listed for effect i, so
        // no state carries over between calls.
        OverLayService.visualizer!!.start(surface, arrayOf(OverLayService.effects[i][0].javaClass.newInstance()))
        // Replaces Capture's patterned source with one that sets only byte at to 100.
        Capture.last!!.setSource(object : ShadowVisualizer.VisualizerSource {
            override fun getFft(fft: ByteArray): Int { fft[at] = 100; return 0 }
        })
        capture()
        return surface.pixels()
    }

    @Test
    fun eachEffectDrawsABinAlikeWhateverItsPhaseAndTheDefaultModeInItsOwnColours() {
        // A fixed bar width and no gradient, so both frames are drawn with the same look.
        prefs.edit().putFloat(Settings2.showVisWidthKey, 32f).commit()
        Settings2.isGradientEnabled = false
        // Runs every effect under storage modes 1 and 3.
        for (mode in listOf(1, 3)) for (i in 0 until 16) {
            Settings2.storageMode = Settings2.storageModes[mode]
            // Bin 1 is byte 2 (real) and byte 3 (imaginary): either alone is the same magnitude.
            val real = fresh(i, 2)
            assertTrue("mode $mode effect $i", real.painted() > 0)
            // The frame with only the imaginary byte set must draw exactly the same pixels as the
            // one with only the real byte set.
            assertArrayEquals("mode $mode effect $i", real, fresh(i, 3))
        }
        // Back to mode 0, in which effects 8, 10, 12 and 14 must draw some cyan pixels.
        Settings2.storageMode = Settings2.storageModes[0]
        for (i in listOf(8, 10, 12, 14)) assertTrue("effect $i", fresh(i, 2).near(Color.CYAN) > 0)
        // Stops the shared engine so the next test does not find it running.
        OverLayService.visualizer!!.stop()
    }
}
