/*
 * Robolectric tests that drive the settings, position and app-list screens and check what each tap
 * writes to the app's shared preferences, which activity it starts, and what the preview window
 * and the music player do. Each test starts from AppStart.boot in setUp. The tests share one
 * preference store through prefs, whose dash-separated package lists tie the screens together: the
 * settings screen is expected to rebuild them when it opens, and the app-list screen reads and
 * rewrites them. Helpers open activities and idle the main looper, and settle keeps idling until
 * background work lands, so assertions see its results.
 */
package com.evmerel.floatvisualizer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import app.adapter.ApkListAdapter
import app.prefs.Settings2
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.activities.VisibleOverAppActivity
import com.evmerel.floatvisualizer.activities.VisualizerPositionActivity
import com.evmerel.floatvisualizer.activities.VisualizerSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A getter, not a stored value, so AppPref is looked up on each use. The test class is
     * constructed before setUp boots the app.
     */
    private val prefs get() = AppPref.getInstance().sharedPreferences
    /**
     * Package names used as entries in the saved lists. home is expected as the launcher row and
     * player as an installed app.
     */
    private val home = AppStart.HOME
    private val player = AppStart.PLAYER

    @Before
    fun setUp() = AppStart.boot()

    /** Idles the main looper until [done] holds; the screens' app-list work runs on IO threads first. */
    private fun settle(done: () -> Boolean) {
        // The deadline is 10 seconds, in nanoseconds.
        val end = System.nanoTime() + 10_000_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Lets the IO threads run between idles instead of spinning on the main looper.
            Thread.yield()
        }
        // When time runs out this only idles once more and does not fail; the assertions that
        // follow report the failure.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then runs whatever it
     * posted. By default the intent simply targets the class.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun clickDialogButton() {
        // The !! throws if the latest dialog has no settings button, so a missing rationale dialog
        // fails here.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.rationale_settings)!!.performClick()
        // Idling lets the start of the settings activity be recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsPositionAsksAudioThenOverlayThenOpensPositionAndRowsOpenAppLists() {
        val set = open(VisualizerSettingActivity::class.java)
        val screen = shadowOf(set)
        val pos = VisualizerPositionActivity::class.java.name

        // First tap: RECORD_AUDIO is not granted yet, so the screen is expected to request it
        // alone.
        set.binding.topRow.performClick()
        val request = screen.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The denial is fed straight into the callback. The screen should then show the rationale
        // dialog, whose button leads to this app's details page.
        set.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        clickDialogButton()
        val details = screen.nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.action)
        assertEquals("package:${app.packageName}", details.intent.dataString)
        // Audio is granted before the result returns. RESULT_CANCELED, as from a back press, shows
        // that the screen goes by the granted state and not by the result code.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        screen.receiveResult(details.intent, Activity.RESULT_CANCELED, null)
        // The overlay is still refused, so the position screen waits for the next tap.
        assertTrue(generateSequence { screen.nextStartedActivity }.none { it.component?.className == pos })

        // Second tap: audio is already granted, so no permission request comes first, only the
        // overlay rationale dialog.
        set.binding.topRow.performClick()
        clickDialogButton()
        val overlay = screen.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        screen.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null)
        assertEquals(pos, screen.nextStartedActivity.component!!.className)

        // With both permissions the tap opens the position screen directly, with no dialog.
        set.binding.topRow.performClick()
        assertEquals(pos, screen.nextStartedActivity.component!!.className)
        // Each lower row opens the same list screen; only the mode extra tells the music list from
        // the overlay list.
        for ((row, mode) in listOf(set.binding.middleRow to Settings2.appActivityMusicAppKey,
                set.binding.bottomRow to Settings2.appActivityOverlayAppKey)) {
            row.performClick()
            val list = screen.nextStartedActivity
            assertEquals(VisibleOverAppActivity::class.java.name, list.component!!.className)
            assertEquals(mode, list.getStringExtra(Settings2.appActivityKey))
        }
    }

    @Test
    fun settingsResumeAddsNewAppsAndDropsUninstalledOnesFromTheSavedLists() {
        // The user had switched every app off (empty chosen lists); "gone.*" were uninstalled since.
        prefs.edit().putString(Settings2.totalAppKey, "gone.app-")
            .putString(Settings2.overAppVisualizerKey, "")
            .putString(Settings2.totalMusicAppKey, "$player-gone.music-")
            .putString(Settings2.selectedMusicAppKey, "").commit()
        // Opening the screen starts the list rebuild. Its results are waited for below, not
        // asserted at once.
        open(VisualizerSettingActivity::class.java)
        // Both conditions are needed: dropping "gone.music" and adding player to the total list
        // may finish at different times.
        settle { !prefs.getString(Settings2.totalMusicAppKey, "")!!.contains("gone") &&
                prefs.getString(Settings2.totalAppKey, "")!!.contains(player) }
        // Splits on "-" and drops empty parts, so trailing or doubled dashes do not matter, e.g.
        // "p-" gives [p].
        val entries = { key: String -> prefs.getString(key, null)!!.split("-").filter { it.isNotEmpty() } }
        // Trace: the total list "gone.app-" loses the uninstalled entry and gains player. Because
        // player was new to that list, it is also added to the chosen overlay list, which was
        // empty.
        assertEquals(listOf(player), entries(Settings2.totalAppKey))
        assertEquals(listOf(player), entries(Settings2.overAppVisualizerKey))
        assertEquals(listOf(player), entries(Settings2.totalMusicAppKey))
        // In contrast, player was already in the total music list and switched off, so the music
        // choice stays empty.
        assertEquals(listOf<String>(), entries(Settings2.selectedMusicAppKey))
    }

    /**
     * Gives the resource id the drawable was built from, so active and inactive icons can be
     * compared.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun positionChoicesSaveGravityMoveThePreviewBroadcastAndPlayTheCheckMusic() {
        // Gives every data source a default MediaInfo so that the shadow player can be prepared
        // and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        val controller = Robolectric.buildActivity(VisualizerPositionActivity::class.java,
            Intent(app, VisualizerPositionActivity::class.java)).setup()
        // A second of looper time lets delayed start-up work, such as starting playback, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val pos = controller.get()
        val b = pos.binding
        // single() also checks that opening the screen created exactly one player.
        val check = players.single()
        assertEquals(R.raw.visualizer_check_music, shadowOf(check).sourceResId)
        assertTrue(check.isPlaying && check.isLooping)
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The preview is the one SurfaceView the screen added through the window manager, found
        // among the shadow's added views.
        val preview = Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<SurfaceView>().single()
        // A lambda, so each call reads the layout params as they are after the latest update.
        val params = { preview.layoutParams as WindowManager.LayoutParams }
        assertEquals(View.VISIBLE, preview.visibility)

        // Status bar choice: TOP gravity, and lockIcon is the only active icon. The broadcasts
        // counted so far are the baseline for the check further down.
        b.rowSeven.performClick()
        assertEquals(Settings2.onStatusBarKey, prefs.getString(Settings2.gravityKey, null))
        assertEquals(R.drawable.active_icon, iconOf(b.lockIcon))
        assertEquals(R.drawable.inactive_icon, iconOf(b.muteIcon))
        assertEquals(android.view.Gravity.TOP, params().gravity)
        val sent = shadowOf(app).broadcastIntents.filter { it.action == Settings2.locationChangeBroadcastKey }
        assertTrue(sent.isNotEmpty())

        b.rowFive.performClick()
        assertEquals(Settings2.customPositionKey, prefs.getString(Settings2.gravityKey, null))
        assertEquals(View.VISIBLE, b.rowSix.visibility)
        assertEquals(R.drawable.active_icon, iconOf(b.fullscreenIcon))
        // The bar is offset by half the screen width, e.g. width 1080 gives progress 580 and so x
        // 40; the saved x must equal that offset.
        b.volumeBar.progress = Settings2.screenWidth / 2 + 40
        b.brightnessBar.progress = 500
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(40, prefs.getInt(Settings2.visualizerXKey, 0))
        // y is read back rather than fixed, since its mapping from the brightness bar is not
        // asserted; only its match with the window is.
        val y = prefs.getInt(Settings2.visualizerYKey, 0)
        assertEquals(40, params().x)
        assertEquals(y, params().y)

        b.rowThree.performClick()
        assertEquals(Settings2.aboveNavigationKey, prefs.getString(Settings2.gravityKey, null))
        assertEquals(R.drawable.active_icon, iconOf(b.muteIcon))
        assertEquals(View.GONE, b.rowSix.visibility)
        assertEquals(android.view.Gravity.BOTTOM, params().gravity)
        // "On navigation" sits in rowFour, which shows only with a navigation bar (this host has none).
        assertEquals(View.GONE, b.rowFour.visibility)
        b.rowTwo.performClick()
        assertEquals(Settings2.onNavigationKey, prefs.getString(Settings2.gravityKey, null))
        assertEquals(R.drawable.active_icon, iconOf(b.muteIcon))
        assertEquals(android.view.Gravity.BOTTOM to -100, params().gravity to params().y)
        // More than sent.size + 3 means at least four broadcasts after the status bar choice:
        // rowFive, rowThree, rowTwo and at least one from the bar moves.
        assertTrue(shadowOf(app).broadcastIntents.count { it.action == Settings2.locationChangeBroadcastKey } > sent.size + 3)

        controller.pause()
        // Pausing hides the preview. The player reaches END, the state after release(), so it
        // cannot be restarted.
        assertEquals(View.GONE, preview.visibility)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(check).state)
        controller.resume()
        // Resuming therefore creates a second player and starts it.
        assertTrue(players.size == 2 && players.last().isPlaying)
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the cast
     * then throws, so every row must fit on screen.
     */
    private fun rows(list: VisibleOverAppActivity) = (0 until list.binding.recyclerView.adapter!!.itemCount).map {
        (list.binding.recyclerView.findViewHolderForAdapterPosition(it) as ApkListAdapter.ApkViewHolder).binding
    }

    @Test
    fun appListShowsMusicAppsAndLauncherAppsWithTheirSwitchesAndSavesTaps() {
        val music = Settings2.musicAppPackage
        // player gets an icon, and the music package is installed with only a label, so both rows
        // can be built.
        shadowOf(app.packageManager).setApplicationIcon(player, ColorDrawable())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = music
            applicationInfo = ApplicationInfo().apply { packageName = music; nonLocalizedLabel = "Extra Music" }
        })
        prefs.edit().putString(Settings2.totalAppKey, "$player-$music-")
            .putString(Settings2.selectedMusicAppKey, "$player-")
            .putString(Settings2.overAppVisualizerKey, "$player-").commit()

        val list = open(VisibleOverAppActivity::class.java, Intent(app, VisibleOverAppActivity::class.java)
            .putExtra(Settings2.appActivityKey, Settings2.appActivityMusicAppKey))
        var shown = rows(list)
        assertEquals(listOf(true, false), shown.map { it.switcher.isChecked })
        assertEquals("Extra Music", shown[1].textView.text.toString())
        shown[1].layoutRow.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Trace: tapping the switched-off music row appends "-" and the package to "$player-",
        // which gives the doubled dash.
        assertEquals("$player--$music", prefs.getString(Settings2.selectedMusicAppKey, null))
        shown = rows(list)
        assertEquals(listOf(true, true), shown.map { it.switcher.isChecked })
        shown[0].layoutRow.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("-$music-", prefs.getString(Settings2.selectedMusicAppKey, null))
        // The exact strings pin the stored format, stray dashes included; readers split on "-" and
        // skip empty parts.
        assertEquals(listOf(false, true), rows(list).map { it.switcher.isChecked })
        // The preference is cleared before the action button is tapped. The button must write the
        // screen's current choice back, restoring "-$music-".
        prefs.edit().putString(Settings2.selectedMusicAppKey, "").commit()
        list.binding.actionButton.performClick()
        assertEquals("-$music-", prefs.getString(Settings2.selectedMusicAppKey, null))

        val over = open(VisibleOverAppActivity::class.java, Intent(app, VisibleOverAppActivity::class.java)
            .putExtra(Settings2.appActivityKey, Settings2.appActivityOverlayAppKey))
        // The overlay list loads launcher apps in the background, so this waits for the spinner to
        // go and rows to appear.
        settle { over.binding.progressBar.visibility == View.GONE && over.binding.recyclerView.adapter!!.itemCount > 0 }
        shown = rows(over)
        assertEquals(2, shown.size)
        val homeRow = shown.single { it.textView.text.toString() == "Home Screen" }
        // Home is off because the saved overlay list holds only player; the other row, player, is
        // on.
        assertEquals(listOf(false, true), listOf(homeRow, shown.single { it !== homeRow }).map { it.switcher.isChecked })
        homeRow.layoutRow.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // As with the music list, tapping appends "-$home" to "$player-".
        assertEquals("$player--$home", prefs.getString(Settings2.overAppVisualizerKey, null))
    }
}
