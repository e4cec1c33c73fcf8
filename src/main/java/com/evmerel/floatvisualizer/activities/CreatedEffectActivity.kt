/*
 * Lists the user's saved visualizer effects with preview bitmaps and lets them select, edit or
 * delete one. Rows come from the database on an IO coroutine scope and are swapped into the shared
 * items list on the main thread, the same list instance the adapter holds. Selecting copies the
 * effect's fields into app preferences and sends a package-limited change broadcast. Deleting the
 * active effect first writes default settings and broadcasts. Edit and empty-view launches return
 * through one result launcher, and RESULT_OK reloads the list.
 */
package com.evmerel.floatvisualizer.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.adapter.EffectAdapter
import app.binding.ActivityCreatedEffectBinding
import app.listeners.DeleteEffectListener
import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import app.listeners.EffectRowListener
import app.models.VisualizerEffect
import app.prefs.AdHelper
import app.prefs.Settings2
import app.prefs.showDeleteEffectDialog
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.visualizerdatabase.VisualizerDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import visualizer.PatternBitmapFactory

class CreatedEffectActivity : BaseBillingActivity<ActivityCreatedEffectBinding>(
    ActivityCreatedEffectBinding::inflate
), CompletionListener, EffectRowListener, DeleteEffectListener {

    /**
     * Created in setUpRecyclerView; until then every adapter?.updateItems call is skipped.
     */
    private var adapter: EffectAdapter? = null
    /**
     * Each pair is a database row and its preview; positions from the adapter index into this list
     * in onDeleteConfirmed and onSelect.
     */
    private var items = arrayListOf<Pair<VisualizerEffect, Bitmap>>()

    /**
     * Runs the database work off the main thread; cancelled in shouldFinishOnBack and onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Must be set before loadItems runs; while null the let block is skipped and the list is
     * replaced with nothing.
     */
    private var effectBuilder: PatternBitmapFactory? = null
    /**
     * Rebuilds the list from the database, pairing each saved effect with a preview bitmap. The
     * rows are built off the main thread and replace the adapter's list on the main thread.
     */
    private fun loadItems() {
        scope.launch {
            val effects = VisualizerDatabase.getInstance(this@CreatedEffectActivity).visualizerDao.getAll()
            val loaded = arrayListOf<Pair<VisualizerEffect, Bitmap>>()

            effectBuilder?.let {
                for (effect in effects) {
                    // Gradient effects use their start and end colors with the global third color;
                    // solid effects pass singleColor as both ends with their own third color.
                    if (effect.isGradient) loaded.add(Pair(effect, it.createPattern(
                        effect.patternIndex, effect.colorStart, effect.colorEnd, Settings2.thirdColor
                    )))
                    else loaded.add(Pair(effect, it.createPattern(effect.patternIndex, effect.singleColor, effect.singleColor, effect.thirdColor)))
                }
            }
            // Clear and addAll refill the list in place, so the adapter's reference stays valid;
            // doing it on Main keeps list changes on the thread that draws the rows.
            withContext(Dispatchers.Main){
                items.clear()
                items.addAll(loaded)
                adapter?.updateItems(items)
            }
        }
    }

    /**
     * Makes this activity the base class's completion listener; onComplete reloads the banner and
     * interstitial ads.
     */
    override fun getOnCompleteCallback(): CompletionListener? = this
    override fun onComplete() {
        loadBannerAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = binding.root
        displayCutOutInsetsWithToolbar(rootView, binding.toolbar.toolbar)

        init()
    }

    private fun setUpEmptyView() {
        // The extra marks the launch as coming from this screen; because it goes through
        // startActivityForResult, a RESULT_OK return reloads the list.
        val intent = Intent(this, VisaulizerActivity::class.java).putExtra(
            Settings2.comeFromCreateKey, true
        )

        binding.rvEffects.setEmptyView(binding.includeEmptyView.llEmptyViewMain)
        // The button text is passed as a resource id while title and description are resolved
        // strings; the button starts hidden.
        binding.rvEffects.setEmptyData(
            title = getString(R.string.empty_effects_title),
            desc = getString(R.string.empty_effects_description),
            buttonText = R.string.empty_effects_button,
            isButtonVisiable = false
        ) {
                startActivityForResult.launch(intent)
        }
    }

    private fun setUpBackButton() {
        binding.toolbar.backButton.setOnClickListener {
            goBack(it)
        }

    }

    /**
     * The view argument is unused; the toolbar button goes through the same back dispatcher as the
     * system back key.
     */
    private fun goBack(it: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun setUpRecyclerView() {
        adapter = EffectAdapter(this@CreatedEffectActivity, items, this)
        binding.rvEffects.setAdapter(adapter)
        loadItems()
    }

    private fun loadBannerAd(){
        // Requests an interstitial up front; shouldFinishOnBack later asks AdHelper to show it.
        AdHelper.loadInterstitialAd(this)
        AdHelper.showBottomBanner(this,binding.layoutBanner.adContainer)
    }

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires; a
     * cancelled or other non-OK result leaves the list unchanged.
     */
    private val startActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                loadItems()
            }  }

    /**
     * effectBuilder must be assigned before setUpRecyclerView, which starts the first loadItems.
     */
    private fun init(){
        loadBannerAd()
        effectBuilder = PatternBitmapFactory(false)
        setUpToolbar()
        setUpRecyclerView()
        setUpBackButton()
        setUpEmptyView()
    }

    private fun setUpToolbar(){
        binding.toolbar.backButton.visibility = View.VISIBLE
        binding.toolbar.titleView.text = getString(R.string.created_effects_title)

    }


    override fun onDeleteConfirmed(id: Int, position: Int) {
        // The effect is read by position before the database delete, while the list removal below
        // matches by id.
        val effect = items[position].first

       // -1 while the default visualizer is shown, so no saved effect matches it
       val viznum = if (!AppPref.instance.sharedPreferences.getBoolean(
                Settings2.showVizDefaultKey, false
            )
        ) AppPref.instance.sharedPreferences.getInt(
            Settings2.selectedVizIndexKey, 0
        )  else -1

        // Example: with showVizDefault false and selectedVizIndex 7, viznum is 7, so deleting the
        // effect with id 7 resets preferences to built-in defaults. With showVizDefault true,
        // viznum is -1 and no id matches.
        if (effect.id == viznum) {
            AppPref.instance.setValue(Settings2.showVizDefaultKey, true)
            AppPref.instance.setValue(Settings2.showGradientKey, true)
            AppPref.instance.setValue(Settings2.showVisualizerKey, 0)
            AppPref.instance.setValue(Settings2.colorStartKey, Color.parseColor("#5D59FF"))
            AppPref.instance.setValue(Settings2.showRightGradientKey, Color.parseColor("#FF00D6"))
            AppPref.instance.setValue(Settings2.showVisWidthKey, Settings2.visualizerSpacing)
            AppPref.instance.setValue(Settings2.showVisHeightKey, Settings2.visualizerHeight)
            AppPref.instance.setValue(Settings2.showVisSpreadKey, Settings2.visualizerScale)
            AppPref.instance.setValue(Settings2.showAlphaKey, 180)
            val intent = Intent(Settings2.visualizerChangeAction)
            // setPackage limits delivery to this app's receivers.
            intent.setPackage(this.packageName)
            this.sendBroadcast(intent)
        }


        // The delete runs on IO after any preference reset; the list is updated only once the
        // delete returns.
        scope.launch {
            VisualizerDatabase.getInstance(this@CreatedEffectActivity).visualizerDao.delete(id)
            withContext(Dispatchers.Main){
                // Removes every row with that id, so the position is not needed here.
                items.removeAll { it.first.id == id }
                adapter?.updateItems(items)
            }
        }
    }

    override fun onEdit(id: Int, position: Int, isGradient: Boolean) {
        // Only the id and the source screen name are passed; position and isGradient are unused. A
        // RESULT_OK return reloads the list.
        startActivityForResult.launch(Intent(this@CreatedEffectActivity, VisualizerPatternEditActivity::class.java)
            .putExtra(Settings2.comeFromKey, "CreatedEffectActivity")
            .putExtra(Settings2.passDataKey, id))

    }

    override fun onDelete(id: Int, position: Int) {
        // Nothing is deleted here; removal happens in onDeleteConfirmed.
        showDeleteEffectDialog(this, this,position,id)
    }

    override fun onSelect(position: Int, id: Int) {
        // Clearing the default flag makes onDeleteConfirmed compare against the stored selectedVizIndex.
        AppPref.instance.setValue(Settings2.showVizDefaultKey, false)
        val effect = items[position].first
        // The effect's id becomes the selected index that onDeleteConfirmed later compares
        // against.
        AppPref.instance.setValue(Settings2.selectedVizIndexKey, effect.id)
        AppPref.instance.setValue(Settings2.showVisualizerKey, effect.patternIndex)
        AppPref.instance.setValue(Settings2.showVisColorKey, effect.singleColor)
        AppPref.instance.setValue(Settings2.showVisColorTopKey, effect.thirdColor)
        AppPref.instance.setValue(Settings2.showVisWidthKey, effect.spacing)
        AppPref.instance.setValue(Settings2.showVisHeightKey, effect.height)
        AppPref.instance.setValue(Settings2.showVisSpreadKey, effect.scale)
        AppPref.instance.setValue(Settings2.showGradientKey, effect.isGradient)
        AppPref.instance.setValue(Settings2.colorStartKey, effect.colorStart)
        AppPref.instance.setValue(Settings2.showRightGradientKey, effect.colorEnd)
        AppPref.instance.setValue(Settings2.showAlphaKey, effect.angle)

        // Redraws every row after the selection change.
        adapter?.notifyDataSetChanged()

            val intent = Intent(Settings2.visualizerChangeAction)
            intent.setPackage(this.packageName)
            this.sendBroadcast(intent) }

    override fun shouldFinishOnBack(): Boolean {
        // Cancels the IO scope on exit, dropping any load or delete still running.
        scope.cancel()
        AdHelper.showInterstitialAd(this)
        return true
    }

    override fun onDestroy() {
        // Also cancels here for exits that skip back handling; cancelling an already-cancelled
        // scope does nothing more.
        scope.cancel()
        super.onDestroy()
    }
}
