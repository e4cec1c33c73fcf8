/*
 * Shows 16 visualizer pattern previews and opens an editor for the chosen one, but only while the
 * record-audio permission is held. A selection stores its index and top-color flag, then
 * startPatternEdit either launches the editor or requests the permission. A denied result leads to
 * a rationale dialog whose settings action opens the app-details page, and coming back from that
 * page retries the edit. When the editor returns OK the screen finishes: it returns OK to the
 * caller when opened from settings, otherwise it shows an interstitial ad first.
 */
package com.evmerel.floatvisualizer.activities

import app.adapter.VisualizerAdapter
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.common.module.storage.AppPref
import app.binding.ListLayoutBinding
import app.prefs.AdHelper
import app.prefs.PermissionHelper
import com.evmerel.floatvisualizer.R
import data.IndexedItem
import listeners.CompletionListener
import listeners.VisualizerSettingsListener
import app.prefs.Settings2
import visualizer.PatternBitmapFactory

class VisaulizerActivity : BaseBillingActivity<ListLayoutBinding>(ListLayoutBinding::inflate), CompletionListener, VisualizerSettingsListener {

    private var visualizer: PatternBitmapFactory? = null
    private var adapter: VisualizerAdapter? = null
    private var items = ArrayList<IndexedItem>()
    /**
     * Read from the launching intent in init; it decides whether exits show an interstitial ad or
     * hand RESULT_OK back to the caller.
     */
    private var fromSettings = false
    /**
     * selectedIndex and selectedFlag keep the last selection and are sent as extras to the editor;
     * before any selection they are 0 and false, so a retry at that point opens pattern 0.
     */
    private var selectedIndex = 0
    private var selectedFlag = false

    /**
     * Only RESULT_OK from the editor finishes this screen; any other result leaves the list open
     * for another choice.
     */
    private val patternEditLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (fromSettings) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    AdHelper.showInterstitialAd(this)
                    finish()
                }
            }
        }

    /**
     * Runs for any result from the app-details page, because its result code says nothing about
     * the permission; startPatternEdit checks the permission again.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            setCheckOnResume(false)
            startPatternEdit()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        displayCutOutInsetsWithToolbar(binding.root, binding.footer.toolbar)

        init()
    }

    /**
     * Back always finishes this screen; the ad is skipped when it was opened from settings.
     */
    override fun shouldFinishOnBack(): Boolean {
        if (!fromSettings) {
            AdHelper.showInterstitialAd(this)
        }
        return true
    }

    override fun getOnCompleteCallback(): CompletionListener = this

    override fun onComplete() {
        applyWindowSettings()
    }

    /**
     * Order matters: fromSettings is read first, and the adapter is built on the same items list
     * before loadItems fills it, so the added previews appear in the list.
     */
    private fun init() {
        fromSettings = intent.getBooleanExtra(Settings2.getComeFromCreateKey(), false)
        applyWindowSettings()
        visualizer = PatternBitmapFactory(true)
        setUpToolbar()
        setUpAdapter()
        loadItems()
        setUpClickListeners()
    }

    override fun onPreviewChanged(index: Int, id: Int) = Unit

    override fun onPatternSelected(index: Int, id: Int, hasTopColor: Boolean) {
        selectedIndex = index
        selectedFlag = hasTopColor
        startPatternEdit()
    }

    /**
     * applyColorPreset(index) is called before the Settings2 getters are read, and those values
     * are then copied into AppPref. With a gradient, the start and end colors are stored; without
     * one, the single color is stored. Alpha is always stored as 180.
     */
    override fun onSettingsApplied(index: Int, id: Int) {
        AppPref.getInstance().setValue(Settings2.getShowVizDefaultKey(), true)
        AppPref.getInstance().setValue(Settings2.getShowVisualizerKey(), index)

        Settings2.applyColorPreset(index)

        if (Settings2.isGradientEnabled()) {
            AppPref.getInstance().setValue(Settings2.getColorStartKey(), Settings2.getColorStart())
            AppPref.getInstance().setValue(Settings2.getShowRightGradientKey(), Settings2.getColorEnd())
        } else {
            AppPref.getInstance().setValue(Settings2.getShowVisColorKey(), Settings2.getSingleColor())
        }

        AppPref.getInstance().setValue(Settings2.getShowGradientKey(), Settings2.isGradientEnabled())
        AppPref.getInstance().setValue(Settings2.getShowVisColorTopKey(), Settings2.getThirdColor())

        AppPref.getInstance().setValue(Settings2.getShowVisWidthKey(), Settings2.getVisualizerSpacing())
        AppPref.getInstance().setValue(Settings2.getShowVisHeightKey(), Settings2.getVisualizerHeight())
        AppPref.getInstance().setValue(Settings2.getShowVisSpreadKey(), Settings2.getVisualizerScale())
        AppPref.getInstance().setValue(Settings2.getShowAlphaKey(), 180)

        adapter?.notifyDataSetChanged()
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(
            Intent(Settings2.getVisualizerChangeAction()).also {
                it.setPackage(packageName)
            }
        )

    }

    /**
     * Builds previews for indices 0 to 15, each from createPattern(i, 0, 0, 0). If visualizer is
     * null, no items are added. Items are appended, so calling this twice would add 32 entries.
     */
    private fun loadItems() {
        visualizer?.let {
            for (i in 0 until 16) {
                items.add(IndexedItem(i, it.createPattern(i, 0, 0, 0)))
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun setUpToolbar() {
        binding.footer.backButton.visibility = View.VISIBLE
        binding.footer.titleView.text = getString(R.string.screen_title)
    }

    private fun setUpClickListeners() {
        binding.footer.backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setUpAdapter() {
        adapter = VisualizerAdapter(this, items, this)
        binding.recyclerView.adapter = adapter
    }

    private fun applyWindowSettings() {
        AdHelper.loadInterstitialAd(this)
        AdHelper.showBottomBanner(this, binding.header.adContainer)
    }

    /**
     * The editor receives the stored index and flag. Without the permission, a request is made
     * instead, and onRequestPermissionsResult continues the flow.
     */
    private fun startPatternEdit() {
        if (PermissionHelper.hasPermission(this, Settings2.getRecordAudioPermissions())) {
            val intent = Intent(this, VisualizerPatternEditActivity::class.java).apply {
                putExtra(Settings2.getPassDataKey(), selectedIndex)
                putExtra(Settings2.getPassDataFromTopKey(), selectedFlag)
            }
            patternEditLauncher.launch(intent)
        } else {
            PermissionHelper.clearPending()
            PermissionHelper.requestPermission(
                this,
                Settings2.getRecordAudioPermissions(),
                Settings2.getRecordAudioRequestCode()
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Settings2.getRecordAudioRequestCode()) {
            // Collects the names of the granted permissions. The edit is retried only if every
            // result was granted; for example, with two permissions and one denied, the sizes are
            // 1 and 2, so the rationale dialog is shown.
            val granted = grantResults.indices.filter {
                grantResults[it] == PackageManager.PERMISSION_GRANTED
            }.map { permissions[it] }

            if (granted.size == grantResults.size) startPatternEdit()
            else {
                showPermissionRationale(
                    requestCode,
                    R.drawable.permission_icon,
                    getString(R.string.permission_title),
                    getString(R.string.permission_message)
                )
            }
        }
    }

    private fun showPermissionRationale(
        requestCode: Int,
        icon: Int,
        title: String,
        message: String
    ) {
        PermissionHelper.clearPending()
        PermissionHelper.showRationaleDialog(
            this,
            title,
            message,
            icon,
            onSettingsClick = { openAppSettings(this, requestCode) },
            onDismiss = { }
        )
    }

    companion object {
        /**
         * When the system would no longer show a rationale, asking again has no effect, so this
         * sends the user to the app-details page instead; otherwise it requests the permission
         * again directly.
         */
        private fun openAppSettings(activity: VisaulizerActivity, requestCode: Int) {
            if (!PermissionHelper.shouldShowRationale(activity, Settings2.getRecordAudioPermissions())) {
                val intent = Intent().apply {
                    // This is the app-details settings action, and the package URI selects this
                    // app's own page.
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                // The settings launcher is used only for the record-audio request code; for any
                // other code, nothing is launched.
                if (requestCode == Settings2.getRecordAudioRequestCode())
                    activity.settingsLauncher.launch(intent)
            } else {
                PermissionHelper.requestPermission(
                    activity,
                    Settings2.getRecordAudioPermissions(),
                    requestCode
                )
            }
        }
    }
}
