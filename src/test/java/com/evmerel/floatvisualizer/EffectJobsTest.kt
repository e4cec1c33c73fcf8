/*
 * Drives the visualizer list, the pattern editor with its colour sheet, and the saved-effects
 * screen through their views under Robolectric, then checks the outcome in shared preferences, the
 * effect DAO, sent broadcasts and started intents. AppPref and VisualizerDatabase are process-wide
 * singletons, so every test starts and ends with them cleared, and the preview engine held on
 * OverLayService is stopped after each test. Most steps follow one pattern: launch with setup(),
 * click a view, run the main looper with idle(), then read the state. Screens that load rows in
 * the background are waited on with await(), and rows are reached through row(), which scrolls
 * first.
 */
package com.evmerel.floatvisualizer

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapter.ColorPickerAdapter
import app.adapter.EffectAdapter
import app.adapter.VisualizerAdapter
import app.models.VisualizerEffect
import app.prefs.Settings2
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.evmerel.floatvisualizer.activities.CreatedEffectActivity
import com.evmerel.floatvisualizer.activities.VisaulizerActivity
import com.evmerel.floatvisualizer.activities.VisualizerPatternEditActivity
import com.evmerel.floatvisualizer.colorpicker.ColorPickerView
import com.evmerel.floatvisualizer.services.OverLayService
import com.evmerel.floatvisualizer.visualizerdatabase.VisualizerDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVisualizer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Short names for the three view-holder types that row() casts to.
 */
private typealias ListRow = VisualizerAdapter.VisualizerViewHolder
private typealias EffectRow = EffectAdapter.EffectViewHolder
private typealias Swatch = ColorPickerAdapter.ColorViewHolder

// The audio capture and the bitmap-backed surface are OverlayJobsTest's shadows.
private typealias CaptureShadow = OverlayJobsTest.Capture
private typealias BitmapSurfaceShadow = OverlayJobsTest.PaintedSurface

/**
 * Native graphics makes drawing write real pixels into bitmaps, which painted() and pixels() need
 * to find anything drawn.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectJobsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A getter rather than a stored value, so each use reads the current singleton instead of one
     * captured when the test object was built.
     */
    private val prefs get() = AppPref.getInstance().sharedPreferences
    /**
     * Read through a getter for the same reason; each access asks VisualizerDatabase for its
     * instance.
     */
    private val dao get() = VisualizerDatabase.getInstance(app).visualizerDao

    @Before
    fun clean() {
        // AppPref and the database keep the first test's context for the process: start both empty.
        prefs.edit().clear().commit()
        VisualizerDatabase.getInstance(app).clearAllTables()
        // Forgets the capture object a previous test's screen created, so the !! uses later only
        // see one made by this test.
        CaptureShadow.last = null
    }

    /** The engine and the database are one for the process: let go of this test's preview surface and rows. */
    @After
    fun release() {
        // Safe-call because no screen may have started the engine; a running one would otherwise
        // keep drawing into the next test.
        OverLayService.visualizer?.stop()
        VisualizerDatabase.getInstance(app).clearAllTables()
    }

    /** Runs what is due on the main looper, with a frame's time for layout. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [done] holds (the screens load the database on the IO dispatcher). */
    private fun await(done: () -> Boolean) {
        // Wall-clock deadline of 10 seconds; the check throws IllegalStateException("timed out")
        // once it passes with the condition still false.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            // Yields between looper rounds so background threads get time to finish the work the
            // condition waits for.
            Thread.yield()
        }
    }

    /**
     * setup() moves the activity through create, start and resume and makes it visible; the extra
     * idle runs the work posted while doing so.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { idle() }

    /**
     * Packs the pattern index and the top flag under the Settings2 keys the editor reads; tests
     * pass true when they expect the top-colour list to be shown.
     */
    private fun editIntent(index: Int, top: Boolean) = Intent(app, VisualizerPatternEditActivity::class.java)
        .putExtra(Settings2.passDataKey, index).putExtra(Settings2.passDataFromTopKey, top)

    /**
     * The caller picks T, so a wrong holder type only fails where the result is used; scrolling
     * and idling first give the list a chance to bind the row.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : RecyclerView.ViewHolder> row(list: RecyclerView, position: Int): T {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position) as T
    }

    /**
     * Samples every fourth pixel in both directions: a 100 by 60 bitmap checks x 0, 4, ..., 96 (25
     * columns) by y 0, 4, ..., 56 (15 rows), 375 pixels, and returns how many pass.
     */
    private fun pixels(b: Bitmap, test: (Int) -> Boolean) = (0 until b.width step 4).sumOf { x -> (0 until b.height step 4).count { y -> test(b.getPixel(x, y)) } }
    /**
     * Any sampled pixel with nonzero alpha counts, so a result above zero means something was
     * drawn.
     */
    private fun painted(b: Bitmap) = pixels(b) { Color.alpha(it) != 0 }
    /**
     * Throws ClassCastException if the row's preview is not a BitmapDrawable.
     */
    private fun preview(holder: EffectRow) = (holder.binding.imageThird.drawable as BitmapDrawable).bitmap

    /**
     * Counts every matching broadcast the application has sent so far in this test, so assertions
     * compare running totals such as 1 and then 2.
     */
    private fun changes() = shadowOf(app).broadcastIntents.count { it.action == Settings2.visualizerChangeAction }

    /**
     * The footer subtitle opens the save AlertDialog; tests pass BUTTON_NEGATIVE for a plain save
     * and BUTTON_POSITIVE for save and apply.
     */
    private fun saveDialog(edit: VisualizerPatternEditActivity, button: Int) {
        edit.binding.footer.subtitleView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun visualizerListShowsPreviewsMarksTheAppliedOneAndOpensTheEditor() {
        // Default visualizer on with index 1 applied, so row 1 must read as selected and row 0 as
        // selectable.
        prefs.edit().putBoolean(Settings2.showVizDefaultKey, true).putInt(Settings2.showVisualizerKey, 1).commit()
        val list = launch(VisaulizerActivity::class.java, Intent(app, VisaulizerActivity::class.java)).get()
        val rows = list.binding.recyclerView
        // The list holds 16 built-in patterns.
        assertEquals(16, rows.adapter!!.itemCount)
        val first = row<ListRow>(rows, 0).binding
        assertTrue(painted((first.imageThird.drawable as BitmapDrawable).bitmap) > 0)
        assertEquals(app.getString(R.string.select_label), first.textView.text)
        assertEquals(app.getString(R.string.selected_label), row<ListRow>(rows, 1).binding.textView.text)

        // Tapping row 0's label applies it: the stored index becomes 0 and exactly one change
        // broadcast goes out.
        first.textView.performClick()
        idle()
        assertEquals(0, prefs.getInt(Settings2.showVisualizerKey, -1))
        assertEquals(1, changes())
        assertEquals(app.getString(R.string.selected_label), row<ListRow>(rows, 0).binding.textView.text)

        // With audio recording granted, the preview tap opens the editor directly, carrying the
        // tapped position 3 as the pattern index.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        row<ListRow>(rows, 3).binding.imageThird.performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(VisualizerPatternEditActivity::class.java.name, edit.component!!.className)
        assertEquals(3, edit.getIntExtra(Settings2.passDataKey, -1))
    }

    @Test
    fun visualizerListAsksForAudioAndARefusalShowsTheRationale() {
        // No permission is granted here, so the first preview tap has to ask for audio recording
        // instead of opening the editor.
        val list = launch(VisaulizerActivity::class.java, Intent(app, VisaulizerActivity::class.java)).get()
        row<ListRow>(list.binding.recyclerView, 0).binding.imageThird.performClick()
        val asked = shadowOf(list).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(list).nextStartedActivity.action)

        // Feeds a denial back through the request code the screen used.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val rationale = ShadowDialog.getLatestDialog()
        assertTrue(rationale.isShowing)
        assertEquals(app.getString(R.string.permission_title), rationale.findViewById<TextView>(R.id.rationale_title).text)
        // Its settings button opens the app's details; coming back granted opens the editor.
        rationale.findViewById<View>(R.id.rationale_settings).performClick()
        val settings = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result code is RESULT_CANCELED yet the editor opens, so the screen goes by the
        // permission state on return, not by the result code.
        shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(VisualizerPatternEditActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(shadows = [CaptureShadow::class, BitmapSurfaceShadow::class])
    fun patternEditDrawsLiveAndItsControlsChangeTheEffect() {
        // The raw check-music URI is registered with the media shadow so the player the editor
        // creates accepts it as a data source.
        val music = "android.resource://${app.packageName}/${R.raw.visualizer_check_music}"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), ShadowMediaPlayer.MediaInfo())
        val players = mutableListOf<MediaPlayer>()
        // Collects every player created, so the test can assert a single one at first and a second
        // one after resume.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Music volume at zero makes the editor show its volume-zero dialog, checked below.
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val controller = launch(VisualizerPatternEditActivity::class.java, editIntent(10, true))
        val edit = controller.get()
        // Runs a full second of posted work, longer than idle(), before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val b = edit.binding

        // The check music loops and the muted volume is pointed out.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED, true), players.single().let { listOf(shadowOf(it).state, it.isLooping) })
        assertEquals(app.getString(R.string.volume_zero_title), ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)

        // Each capture draws the pattern on the preview surface.
        CaptureShadow.last!!.setSource(object : ShadowVisualizer.VisualizerSource {
            // Each bin gets a value from 5 to 124, so no bin is silent and the pattern has
            // something to draw.
            override fun getFft(fft: ByteArray): Int { for (i in fft.indices) fft[i] = (i * 37 % 120 + 5).toByte(); return 0 }
        })
        // Delivers one capture through the shadow, which draws a frame onto the bitmap-backed
        // surface.
        CaptureShadow.last!!.triggerDataCapture()
        assertTrue(painted(Shadow.extract<BitmapSurfaceShadow>(b.videoSurface).bitmap) > 0)

        // The four bars set four Settings2 values whose names differ from the bars': speed sets
        // spacing, volume sets scale and brightness sets angle; the expected values pin the
        // mapping at these positions.
        b.progressSeekBar.progress = 60
        b.speedSeekBar.progress = 50
        b.volumeSeekBar.progress = 30
        b.brightnessSeekBar.progress = 90
        assertEquals(60f, Settings2.visualizerHeight, 0.01f)
        assertEquals(60f, Settings2.visualizerSpacing, 0.01f)
        assertEquals(3f, Settings2.visualizerScale, 0.01f)
        assertEquals(90, Settings2.visualizerAngle)

        // Pattern 10 is solid; the popup switches to gradients and back, each with its swatches.
        fun switchTo(option: Int) {
            b.leftColumn.performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(option).performClick()
            idle()
        }
        fun swatch(list: RecyclerView, position: Int) = row<Swatch>(list, position).binding.card.performClick()
        // The label starts as the solid one because pattern 10 opens in solid mode.
        assertEquals(app.getString(R.string.common_com), b.timeText.text)
        switchTo(R.id.tv_on)
        assertTrue(Settings2.isGradientEnabled)
        assertEquals(app.getString(R.string.common_gra), b.timeText.text)
        // In gradient mode a side-list swatch sets both gradient ends at once; in solid mode the
        // same list sets the single colour.
        swatch(b.sideList, 2)
        assertEquals(listOf(Color.parseColor("#4FACFE"), Color.parseColor("#00F2FE")), listOf(Settings2.colorStart, Settings2.colorEnd))
        switchTo(R.id.tv_off)
        assertEquals(false, Settings2.isGradientEnabled)
        swatch(b.sideList, 1)
        assertEquals(Color.parseColor("#8A2BE2"), Settings2.singleColor)

        // Asked for, the top-colour list shows and sets the third colour.
        assertEquals(View.VISIBLE, b.centerPanel.visibility)
        swatch(b.episodeList, 3)
        assertEquals(Color.parseColor("#FF1A40"), Settings2.thirdColor)

        // Leaving releases the check music and gives the audio focus back; coming back plays it anew.
        controller.pause()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
        assertTrue(shadowOf(app.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusListener != null)
        controller.resume()
        assertTrue(players.size == 2 && players.last().isPlaying)
    }

    @Test
    fun colourSheetConfirmKeepsThePickedColourAndCancelRestoresTheOld() {
        // Opened with the top flag false, for pattern 4.
        val edit = launch(VisualizerPatternEditActivity::class.java, editIntent(4, false)).get()
        val swatches = edit.binding.sideList
        val old = Settings2.singleColor
        // The last swatch opens the custom colour sheet; a nonzero wheel width shows it was laid
        // out, and the touch at 90% of the width picks a colour that is applied to singleColor
        // straight away as a preview.
        fun pick(): Pair<Dialog, Int> {
            row<Swatch>(swatches, swatches.adapter!!.itemCount - 1).binding.card.performClick()
            idle()
            val sheet = ShadowDialog.getLatestDialog()
            val wheel = sheet.findViewById<ColorPickerView>(R.id.color_picker_view)
            assertTrue(wheel.width > 0)
            val t = SystemClock.uptimeMillis()
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.width * 0.9f, wheel.height / 2f, 0))
            assertEquals(wheel.color, Settings2.singleColor)
            return sheet to wheel.color
        }
        val (cancelled, _) = pick()
        // This control discards the pick, so singleColor returns to the value held before the
        // sheet opened.
        cancelled.findViewById<View>(R.id.color_picker_layout_seventh).performClick()
        idle()
        assertEquals(old, Settings2.singleColor)

        val (confirmed, colour) = pick()
        // Makes sure the confirmed colour differs from the old one, otherwise the next check could
        // pass without the save doing anything.
        assertNotEquals(old, colour)
        // This control keeps the picked colour.
        confirmed.findViewById<View>(R.id.color_picker_layout_eighth).performClick()
        idle()
        assertEquals(colour, Settings2.singleColor)
        // The custom swatch is now the selected one.
        assertTrue(row<Swatch>(swatches, 7).binding.container.background != null)
        assertEquals(null, row<Swatch>(swatches, 4).binding.container.background)
    }

    @Test
    fun saveStoresANewEffectAndSaveAndApplyAlsoAppliesAndBroadcasts() {
        val first = launch(VisualizerPatternEditActivity::class.java, editIntent(4, false))
        // Bar progress 55 is stored as the effect height 55f.
        first.get().binding.progressSeekBar.progress = 55
        saveDialog(first.get(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(first.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).resultCode)
        val saved = dao.getAll().single()
        assertEquals(listOf(4, 55f, false, Color.parseColor("#FFB700")), listOf(saved.patternIndex, saved.height, saved.isGradient, saved.singleColor))
        // A plain save neither broadcasts nor marks any saved effect as applied.
        assertEquals(0, changes())
        assertTrue(!prefs.contains(Settings2.selectedVizIndexKey))
        // Ends the first editor before the second is launched, so only one editor is alive at a
        // time.
        first.pause().stop().destroy()

        val second = launch(VisualizerPatternEditActivity::class.java, editIntent(5, false))
        second.get().binding.progressSeekBar.progress = 45
        saveDialog(second.get(), DialogInterface.BUTTON_POSITIVE)
        // The second save is the row whose id differs from the first one.
        val applied = dao.getAll().single { it.id != saved.id }
        // Save and apply stores the new row's id as the selected effect, turns the default
        // visualizer off and copies the pattern, height and start colour into preferences.
        assertEquals(applied.id, prefs.getInt(Settings2.selectedVizIndexKey, -1))
        assertEquals(listOf(false, 5, 45f), listOf(prefs.getBoolean(Settings2.showVizDefaultKey, true),
            prefs.getInt(Settings2.showVisualizerKey, -1), prefs.getFloat(Settings2.showVisHeightKey, 0f)))
        assertEquals(listOf(true, Color.parseColor("#D844FF")), listOf(applied.isGradient, prefs.getInt(Settings2.colorStartKey, 0)))
        assertEquals(1, changes())
    }

    /**
     * Builds an effect with fixed colours and geometry; only height, pattern and gradient vary
     * between tests.
     */
    private fun effect(height: Float, pattern: Int, gradient: Boolean) = VisualizerEffect(
        singleColor = Color.RED, colorStart = Color.GREEN, colorEnd = Color.BLUE, spacing = 30f, height = height,
        scale = 1.5f, angle = 120, patternIndex = pattern, isGradient = gradient, thirdColor = Color.WHITE
    )

    /**
     * Counts the saved rows before waiting; with none saved, n == 0 ends the wait at once,
     * otherwise it waits until the last row, n - 1, is bound.
     */
    private fun savedEffects(): CreatedEffectActivity {
        val screen = launch(CreatedEffectActivity::class.java, Intent(app, CreatedEffectActivity::class.java)).get()
        val n = dao.getAll().size
        await { n == 0 || screen.binding.rvEffects.findViewHolderForAdapterPosition(n - 1) != null }
        return screen
    }

    @Test
    fun savedEffectsListsSelectsAndDeletesWithTheDefaultBackForTheAppliedOne() {
        // The list shows rows in insertion order here, so the gradient effect sits at position 1.
        dao.insertEffect(effect(40f, 2, false))
        val gradientId = dao.insertEffect(effect(70f, 4, true)).toInt()
        val screen = savedEffects()
        val rows = screen.binding.rvEffects
        assertTrue(painted(preview(row(rows, 1))) > 0)

        row<EffectRow>(rows, 1).binding.textView.performClick()
        idle()
        assertEquals(gradientId, prefs.getInt(Settings2.selectedVizIndexKey, -1))
        assertEquals(false, prefs.getBoolean(Settings2.showVizDefaultKey, true))
        // Applying a saved effect copies each field to its key: single colour, third colour,
        // gradient start, gradient end (under showRightGradientKey) and angle (under
        // showAlphaKey).
        assertEquals(listOf(4, Color.RED, Color.WHITE, Color.GREEN, Color.BLUE, 120), listOf(Settings2.showVisualizerKey, Settings2.showVisColorKey,
            Settings2.showVisColorTopKey, Settings2.colorStartKey, Settings2.showRightGradientKey, Settings2.showAlphaKey).map { prefs.getInt(it, -1) })
        // Spacing goes to the width key, height to the height key and scale to the spread key.
        assertEquals(listOf(30f, 70f, 1.5f), listOf(Settings2.showVisWidthKey, Settings2.showVisHeightKey, Settings2.showVisSpreadKey).map { prefs.getFloat(it, 0f) })
        assertEquals(true, prefs.getBoolean(Settings2.showGradientKey, false))
        assertEquals(1, changes())
        assertEquals(app.getString(R.string.selected_label), row<EffectRow>(rows, 1).binding.textView.text)

        // The colour action's dialog deletes the applied effect and the default comes back.
        row<EffectRow>(rows, 1).binding.imageSecond.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waited on because the list reloads only after the delete has run in the background.
        await { rows.adapter!!.itemCount == 1 }
        assertEquals(listOf(2), dao.getAll().map { it.patternIndex })
        assertEquals(true, prefs.getBoolean(Settings2.showVizDefaultKey, false))
        // Deleting the applied effect restores the defaults: pattern 0 and the default start
        // colour.
        assertEquals(listOf(0, Color.parseColor("#5D59FF")), listOf(prefs.getInt(Settings2.showVisualizerKey, -1), prefs.getInt(Settings2.colorStartKey, 0)))
        assertEquals(2, changes())
    }

    @Test
    fun editOpensThatVeryEffectAndSaveUpdatesItAndReloadsTheList() {
        val firstId = dao.insertEffect(effect(40f, 2, false)).toInt()
        dao.insertEffect(effect(70f, 4, true))
        val screen = savedEffects()
        row<EffectRow>(screen.binding.rvEffects, 0).binding.imageFirst.performClick()
        // The request is only recorded, so the test launches the editor itself with that intent.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val edit = launch(VisualizerPatternEditActivity::class.java, request).get()
        // The editor loads the stored effect: height 40 sets the bar to 40 and the red single
        // colour becomes current.
        assertEquals(40, edit.binding.progressSeekBar.progress)
        assertEquals(Color.RED, Settings2.singleColor)

        edit.binding.progressSeekBar.progress = 65
        row<Swatch>(edit.binding.sideList, 1).binding.card.performClick()
        saveDialog(edit, DialogInterface.BUTTON_NEGATIVE)
        val purple = Color.parseColor("#8A2BE2")
        // The edited row keeps its id and is updated in place; no third row is added.
        assertEquals(listOf(65f, 70f), dao.getAll().map { it.height })
        assertEquals(listOf(firstId, purple), dao.getAll().first().let { listOf(it.id, it.singleColor) })
        assertTrue(edit.isFinishing)
        // Handing the editor's result back to the list screen is what triggers the reload waited
        // on below.
        shadowOf(screen).receiveResult(request, shadowOf(edit).resultCode, null)
        // the reload rebinds the rows: until it is laid out, the row may not be there yet
        await { runCatching { pixels(preview(row(screen.binding.rvEffects, 0))) { it == purple } > 0 }.getOrDefault(false) }
    }

    @Test
    fun editOfASavedGradientEffectKeepsTheGradientAcrossAPause() {
        val id = dao.insertEffect(effect(70f, 4, true)).toInt()
        // Opens the editor as the saved-effects screen would, with a source marker and the
        // effect's id under passDataKey instead of a pattern index.
        val edit = Robolectric.buildActivity(VisualizerPatternEditActivity::class.java, Intent(app, VisualizerPatternEditActivity::class.java)
            .putExtra(Settings2.comeFromKey, "CreatedEffectActivity").putExtra(Settings2.passDataKey, id)).setup()
        // The pause and resume must not reset the loaded gradient, which the stored colorStart
        // (green) shows after saving.
        edit.pause().resume()
        saveDialog(edit.get(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf(true, Color.GREEN), dao.getAll().single().let { listOf(it.isGradient, it.colorStart) })
    }

    @Test
    fun withNoneSavedTheEmptyViewOpensTheListAndASaveThereReloads() {
        val screen = savedEffects()
        val empty = screen.binding.includeEmptyView.llEmptyViewMain
        // With no saved effects the empty view is shown, and tapping it opens the built-in list
        // for a result.
        assertEquals(View.VISIBLE, empty.visibility)
        empty.performClick()
        val listRequest = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(VisaulizerActivity::class.java.name, listRequest.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val list = launch(VisaulizerActivity::class.java, listRequest).get()
        row<ListRow>(list.binding.recyclerView, 2).binding.imageFirst.performClick()
        val editRequest = shadowOf(list).nextStartedActivityForResult.intent
        val edit = launch(VisualizerPatternEditActivity::class.java, editRequest).get()
        saveDialog(edit, DialogInterface.BUTTON_NEGATIVE)
        // Each screen's result is passed back by hand: the editor's to the list, which then
        // finishes, and the list's to the saved-effects screen.
        shadowOf(list).receiveResult(editRequest, shadowOf(edit).resultCode, null)
        assertTrue(list.isFinishing)
        shadowOf(screen).receiveResult(listRequest, shadowOf(list).resultCode, null)
        // The reload after the list returns hides the empty view once the new row is there.
        await { empty.visibility == View.GONE }
        assertEquals(2, dao.getAll().single().patternIndex)
    }
}
