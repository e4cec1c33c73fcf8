/*
 * Covers the splash screen's other exits and MainActivity's first run, home tiles, toolbar, drawer
 * menu, overlay switch and back handling. setUp boots AppStart, turns ads off and starts a local
 * HTTP server that answers every path with an empty JSON object, then stores that server's address
 * under the ad-server URL key; tearDown stops the server. openMain launches MainActivity fully and
 * drops its first started intent, so started() and nextStartedActivity only see what a click
 * caused. Flags in AppPref, such as the store-install, consent and remove-ads keys, are set before
 * openMain, because the screen reads them when it is built.
 */
package com.evmerel.floatvisualizer

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.prefs.AdHelper
import app.prefs.Settings2
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.common.module.utils.AD_FILE_NAME
import com.evmerel.floatvisualizer.activities.AllPermissionActivity
import com.evmerel.floatvisualizer.activities.CreatedEffectActivity
import com.evmerel.floatvisualizer.activities.DemoActivity
import com.evmerel.floatvisualizer.activities.LicenseDetailActivity
import com.evmerel.floatvisualizer.activities.MainActivity
import com.evmerel.floatvisualizer.activities.SplashActivity
import com.evmerel.floatvisualizer.activities.VisaulizerActivity
import com.evmerel.floatvisualizer.activities.VisualizerSettingActivity
import com.evmerel.floatvisualizer.datalayers.retrofit.RetrofitProvider
import com.evmerel.floatvisualizer.notification.workmanager.NotificationWorkManager
import com.evmerel.floatvisualizer.services.NotificationService
import com.evmerel.floatvisualizer.services.OverLayService
import com.module.activities.ExitActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.security.Permission
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Issue 8: the splash's other paths, MainActivity's first run, tiles, toolbar, drawer, overlay switch, back. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val prefs get() = AppPref.getInstance().sharedPreferences
    /**
     * Set in setUp and stopped in tearDown for every test.
     */
    private lateinit var adServer: HttpServer

    @Before
    fun setUp() {
        AppStart.boot()
        AdHelper.adEnabled = false
        // the server ad data comes from a local server that has no promotion
        adServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Answers 200 with a declared length of 2, matching the two-byte "{}" body, then
            // closes the stream to finish the response.
            createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { out -> out.write("{}".toByteArray()) } }
            start()
        }
        AppPref.getInstance().setValue(RetrofitProvider.AD_SERVER_URL_KEY, "http://127.0.0.1:${adServer.address.port}/")
    }

    @After
    fun tearDown() = adServer.stop(0)

    /** Opens MainActivity as the splash does; forgets the notification permission request it starts with. */
    private fun openMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            .also { looper.idle(); shadowOf(it.get()).clearNextStartedActivities() }

    /**
     * Null when nothing was started or the intent names no component.
     */
    private fun started(from: android.app.Activity) = shadowOf(from).nextStartedActivity?.component?.className

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Reads the standard message view that AlertDialog fills.
     */
    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Clearing the active network makes the device look offline to later checks.
     */
    private fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    @Test
    fun splashBelowAndroid12OpensDemoWhenStatusChanged() {
        // Saves the real SDK level and forces API 30, below Android 12, for this path; finally
        // puts it back for the other tests.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            File(app.applicationInfo.dataDir, AD_FILE_NAME)
                .writeText("""{"changeStatus":{"description":"A new app","buttonText":"Try it##Install"}}""")
            // Raised flag that sends the splash to the demo screen instead of the main one.
            AppPref.getInstance().setValue("isStatusChanged", true)
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            // Four seconds of looper time let the splash's delayed work run before the next
            // started activity is read.
            looper.idleFor(Duration.ofSeconds(4))
            val next = shadowOf(splash).nextStartedActivity
            assertEquals(DemoActivity::class.java.name, next.component!!.className)
            val demo = Robolectric.buildActivity(DemoActivity::class.java, next).setup().get()
            assertEquals("A new app", demo.binding.tvDescription.text.toString())
            assertEquals("Install", demo.binding.btnAction.text.toString())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /**
     * Thrown from checkExit so System.exit cannot end the test JVM; it keeps the exit status for
     * the assertion.
     */
    private class ExitCalled(val status: Int) : SecurityException()

    @Test
    @Suppress("DEPRECATION")
    fun backOnSplashLeavesTheApp() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val manager = System.getSecurityManager()
        /**
         * checkPermission does nothing, so only exit is intercepted; the earlier manager is
         * restored in finally whether or not the exit happened.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled(status)
        })
        try {
            val exit = assertThrows(ExitCalled::class.java) { splash.onBackPressedDispatcher.onBackPressed() }
            assertEquals(0, exit.status)
        } finally {
            System.setSecurityManager(manager)
        }
        assertTrue(splash.isFinishing)
        /**
         * Besides calling exit with status 0, the back press finishes the splash and kills its own
         * process.
         */
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun firstRunSavesDefaultsAndAppListsSchedulesReminderAsksNotificationsShowsPendingPurchase() {
        // A pending purchase makes MainActivity show the pending-purchase dialog checked at the
        // end.
        AppPref.getInstance().setValue("IS_PURCHASE_PENDING", true)
        val main = openMain().get()
        // the launcher list is gathered off the main thread and saved on it
        repeat(50) { if (!prefs.contains(Settings2.totalAppKey)) { (looper as ShadowPausedLooper).poll(100); looper.idle() } }
        assertFalse(prefs.getBoolean(Settings2.firstTimeInstalledKey, true))
        assertTrue(prefs.getBoolean(Settings2.showVizDefaultKey, false))
        assertEquals(Color.parseColor("#5D59FF"), prefs.getInt(Settings2.colorStartKey, 0))
        assertEquals(Settings2.aboveNavigationKey, prefs.getString(Settings2.gravityKey, null))
        // App lists are stored as names joined by "-"; a single music app leaves a trailing dash.
        assertEquals("${AppStart.PLAYER}-", prefs.getString(Settings2.totalMusicAppKey, null))
        assertEquals("${AppStart.PLAYER}-", prefs.getString(Settings2.selectedMusicAppKey, null))
        assertEquals("${AppStart.HOME}-${AppStart.PLAYER}", prefs.getString(Settings2.totalAppKey, null))
        assertEquals("${AppStart.HOME}-${AppStart.PLAYER}", prefs.getString(Settings2.overAppVisualizerKey, null))

        // The reminder is unique work named after the worker class, enqueued with a six-hour
        // period.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(TimeUnit.HOURS.toMillis(6), work.periodicityInfo!!.repeatIntervalMillis)

        val asked = shadowOf(main).lastRequestedPermission
        // Notifications are requested with request code 150.
        assertEquals(150, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)
        assertEquals(app.getString(R.string.purchase_pending_message), message(latestDialog()))
    }

    @Test
    fun bothTileRowsOpenVisualizersCreatedEffectsAndSettings() {
        val main = openMain().get()
        val tiles = with(main.binding) {
            listOf(optionsLayout.btnVisualizer, optionsLayout.btnCreatedEffects, optionsLayout.btnVisualizerSettings,
                secondOptionsLayout.btnVisualizer, secondOptionsLayout.btnCreatedEffects, secondOptionsLayout.btnVisualizerSettings)
        }
        // Each click's started activity is read right away, so the list keeps the tiles' order and
        // both rows must map to the same three screens.
        val opened = tiles.map { it.performClick(); started(main) }
        val row = listOf(VisaulizerActivity::class.java.name, CreatedEffectActivity::class.java.name, VisualizerSettingActivity::class.java.name)
        assertEquals(row + row, opened)
    }

    @Test
    fun toolbarRateDialogOpensVisibleAndRateNowOpensStorePage() {
        val main = openMain().get()
        main.binding.toolbarLayout.ivRate.performClick()
        val rate = latestDialog()
        assertTrue(rate.isShowing)
        // A positive width means the window was given a size in pixels; WRAP_CONTENT is -2 and
        // MATCH_PARENT is -1.
        assertTrue(rate.window!!.attributes.width > 0)
        rate.findViewById<View>(com.module.R.id.tvRateNow).performClick()
        assertFalse(rate.isShowing)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun toolbarAdFreeOpensBuyDialogOnlineAndInfoDialogOffline() {
        // Only a store install shows the ad-free button, as the menu-visibility test below also
        // shows.
        AppPref.getInstance().setValue("IS_FROM_PLAY_STORE", true)
        val main = openMain().get()
        main.binding.toolbarLayout.ivAdFree.performClick()
        val buy = latestDialog()
        assertTrue(buy.isShowing)
        assertTrue(buy.window!!.attributes.width > 0)
        assertTrue(buy.findViewById<View>(com.module.R.id.tvBuy).isShown)
        goOffline()
        // The same button, now offline, shows the no-internet message instead of the buy dialog.
        main.binding.toolbarLayout.ivAdFree.performClick()
        assertEquals(app.getString(R.string.no_internet_message), message(latestDialog()))
    }

    @Test
    fun drawerItemsDoTheirActions() {
        AppPref.getInstance().setValue("IS_FROM_PLAY_STORE", true)
        // Both flags are set so the ad-free and consent items are visible in the drawer.
        AppPref.getInstance().setValue("EEA_USER", true)
        val main = openMain().get()
        val menu = main.binding.navigationView.menu
        // Runs the menu item's action as a tap would, then lets posted work finish.
        fun tap(id: Int) { menu.performIdentifierAction(id, 0); looper.idle() }

        tap(R.id.menu_rate_app)
        latestDialog().findViewById<View>(com.module.R.id.tvRateNow).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)

        tap(R.id.menu_share_app)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the share message, a blank line and the app's store page address.
        assertEquals(app.getString(R.string.share_message) + "\n\nhttps://play.google.com/store/apps/details?id=${app.packageName}",
            share.getStringExtra(Intent.EXTRA_TEXT))

        tap(R.id.menu_privacy_policy)
        val policy = shadowOf(main).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, policy).setup().get()
        // The policy screen loads exactly the url passed in its intent.
        assertEquals(policy.getStringExtra("url"), shadowOf(page.findViewById<WebView>(R.id.wv_all)).lastLoadedUrl)

        tap(R.id.menu_license)
        val license = shadowOf(main).nextStartedActivity
        assertEquals(LicenseDetailActivity::class.java.name, license.component!!.className)
        val licenses = Robolectric.buildActivity(LicenseDetailActivity::class.java, license).setup().get()
        assertEquals("file:///android_asset/license/licenses.html", shadowOf(licenses.binding.wvAll).lastLoadedUrl)

        tap(R.id.menu_consent)
        assertTrue(AdHelper.adEnabled) // the consent form closed and ads may be requested

        tap(R.id.menu_ad_free)
        assertTrue(latestDialog().findViewById<View>(com.module.R.id.tvBuy).isShown)

        tap(R.id.menu_permissions)
        assertEquals(app.getString(R.string.app_permissions_message), message(latestDialog()))

        goOffline()
        tap(R.id.menu_privacy_policy)
        // Offline, the policy item starts nothing and shows the no-internet message.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(app.getString(R.string.no_internet_message), message(latestDialog()))
    }

    @Test
    fun consentAndAdFreeItemsHideAsTheCodeSays() {
        // Opens a fresh MainActivity for each check, so every flag change is read when the screen
        // is built.
        fun shown(): List<Boolean> {
            val main = openMain().get()
            val menu = main.binding.navigationView.menu
            return listOf(main.binding.toolbarLayout.ivAdFree.isShown, menu.findItem(R.id.menu_ad_free).isVisible,
                menu.findItem(R.id.menu_consent).isVisible)
        }
        assertEquals(listOf(false, false, false), shown()) // not installed from the store
        AppPref.getInstance().setValue("IS_FROM_PLAY_STORE", true)
        assertEquals(listOf(true, true, false), shown()) // consent not required here
        AppPref.getInstance().setValue("EEA_USER", true)
        assertEquals(listOf(true, true, true), shown())
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        // Removing ads hides all three, whatever the other flags say.
        assertEquals(listOf(false, false, false), shown())
    }

    @Test
    fun overlaySwitchAsksPermissionsThenStartsAndStopsTheService() {
        val controller = openMain()
        val main = controller.get()
        // Without overlay, audio or listener access, the switch opens the permission screen and
        // starts no service.
        main.binding.overlaySwitchContainer.performClick()
        assertEquals(AllPermissionActivity::class.java.name, started(main))
        assertNull(shadowOf(app).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Lists the app's notification service as an enabled listener, the last of the three
        // accesses the switch needs.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        main.binding.overlaySwitchContainer.performClick()
        // Drains the started services in order until none is left.
        val services = generateSequence { shadowOf(app).nextStartedService?.component?.className }.toList()
        assertEquals(listOf(NotificationService::class.java.name, OverLayService::class.java.name), services)
        // The switch stays off after starting the service, because it follows the running services
        // read on resume.
        assertFalse(main.binding.overlaySwitch.isChecked)

        // the system now runs the overlay service: the switch shows it, and a second tap stops it
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, OverLayService::class.java) }))
        // Pause and resume make the screen read the running services again, which now include the
        // overlay service.
        controller.pause().resume()
        assertTrue(main.binding.overlaySwitch.isChecked)
        main.binding.overlaySwitchContainer.performClick()
        assertEquals(OverLayService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /** Draws [activity] frame by frame for a second, as the display does, so animations run to their end. */
    private fun drawFrames(activity: android.app.Activity) {
        // The canvas bitmap matches the decor view's size; 60 frames of 16 ms come to about one
        // second.
        val view = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        repeat(60) { looper.idleFor(Duration.ofMillis(16)); view.draw(canvas) }
        looper.idle()
    }

    @Test
    fun menuOpensDrawerBackClosesItThenExitScreenYesLeavesNoReturns() {
        val main = openMain().get()
        main.binding.toolbarLayout.ivMenu.performClick()
        drawFrames(main)
        assertTrue(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        main.onBackPressedDispatcher.onBackPressed()
        drawFrames(main)
        assertFalse(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertNull(shadowOf(main).nextStartedActivity)

        // With the drawer closed, back starts the exit screen and leaves MainActivity running.
        main.onBackPressedDispatcher.onBackPressed()
        val exitIntent = shadowOf(main).nextStartedActivity
        assertEquals(ExitActivity::class.java.name, exitIntent.component!!.className)
        assertFalse(main.isFinishing)
        val yes = Robolectric.buildActivity(ExitActivity::class.java, exitIntent).setup().get()
        yes.findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(yes.isFinishing)
        val no = Robolectric.buildActivity(ExitActivity::class.java, exitIntent).setup().get()
        no.findViewById<View>(R.id.btn_no).performClick()
        assertTrue(no.isFinishing)
        // The no button finishes with result code 123, where yes only finishes.
        assertEquals(123, shadowOf(no).resultCode)
    }
}
