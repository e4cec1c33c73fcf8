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
import app.binding.ListLayoutBinding as ActivityVisaulizerBinding
import app.prefs.AdHelper
import app.prefs.PermissionHelper
import data.IndexedItem
import listeners.CompletionListener
import listeners.VisualizerSettingsListener
import res.DrawableIds as DimenResources
import res.StringIds as Strings
import app.prefs.Settings2 as Settings
import visualizer.PatternBitmapFactory

class VisaulizerActivity : BaseBillingActivity<ActivityVisaulizerBinding>(ActivityVisaulizerBinding::inflate), CompletionListener, VisualizerSettingsListener {

    private var visualizer: PatternBitmapFactory? = null
    private var adapter: VisualizerAdapter? = null
    private var items = ArrayList<IndexedItem>()
    private var fromSettings = false
    private var selectedIndex = 0
    private var selectedFlag = false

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

    private fun init() {
        fromSettings = intent.getBooleanExtra(Settings.getComeFromCreateKey(), false)
        applyWindowSettings()
        visualizer = PatternBitmapFactory(true)
        setUpToolbar()
        setUpAdapter()
        loadItems()
        setUpClickListeners()
    }

    override fun onPreviewChanged(index: Int, flag: Int) = Unit

    override fun onPatternSelected(index: Int, flag: Int, value: Boolean) {
        selectedIndex = index
        selectedFlag = value
        startPatternEdit()
    }

    override fun onSettingsApplied(color: Int, alpha: Int) {
        AppPref.getInstance().setValue(Settings.getShowVizDefaultKey(), true)
        AppPref.getInstance().setValue(Settings.getShowVisualizerKey(), color)

        Settings.applyColorPreset(color)

        if (Settings.isGradientEnabled()) {
            AppPref.getInstance().setValue(Settings.getColorStartKey(), Settings.getColorStart())
            AppPref.getInstance().setValue(Settings.getShowRightGradientKey(), Settings.getColorEnd())
        } else {
            AppPref.getInstance().setValue(Settings.getShowVisColorKey(), Settings.getSingleColor())
        }

        AppPref.getInstance().setValue(Settings.getShowGradientKey(), Settings.isGradientEnabled())
        AppPref.getInstance().setValue(Settings.getShowVisColorTopKey(), Settings.getThirdColor())

        AppPref.getInstance().setValue(Settings.getShowVisWidthKey(), Settings.getVisualizerSpacing())
        AppPref.getInstance().setValue(Settings.getShowVisHeightKey(), Settings.getVisualizerHeight())
        AppPref.getInstance().setValue(Settings.getShowVisSpreadKey(), Settings.getVisualizerScale())
        AppPref.getInstance().setValue(Settings.getShowAlphaKey(), 180)

        adapter?.notifyDataSetChanged()
        sendBroadcast(
            Intent(Settings.getVisualizerChangeAction()).also {
                it.setPackage(packageName)
            }
        )

    }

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
        binding.footer.titleView.text = getString(Strings.screenTitle)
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

    private fun startPatternEdit() {
        if (PermissionHelper.hasPermission(this, Settings.getRecordAudioPermissions())) {
            val intent = Intent(this, VisualizerPatternEditActivity::class.java).apply {
                putExtra(Settings.getPassDataKey(), selectedIndex)
                putExtra(Settings.getPassDataFromTopKey(), selectedFlag)
            }
            patternEditLauncher.launch(intent)
        } else {
            PermissionHelper.clearPending()
            PermissionHelper.requestPermission(
                this,
                Settings.getRecordAudioPermissions(),
                Settings.getBluetoothRequestCode()
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Settings.getBluetoothRequestCode()) {
            val granted = grantResults.indices.filter {
                grantResults[it] == PackageManager.PERMISSION_GRANTED
            }.map { permissions[it] }

            if (granted.size == grantResults.size) startPatternEdit()
            else {
                showPermissionRationale(
                    requestCode,
                    DimenResources.permissionIcon,
                    getString(Strings.permissionTitle),
                    getString(Strings.permissionMessage)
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
        private fun openAppSettings(activity: VisaulizerActivity, requestCode: Int) {
            if (!PermissionHelper.shouldShowRationale(activity, Settings.getRecordAudioPermissions())) {
                val intent = Intent().apply {
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                if (requestCode == Settings.getBluetoothRequestCode())
                    activity.settingsLauncher.launch(intent)
            } else {
                PermissionHelper.requestPermission(
                    activity,
                    Settings.getRecordAudioPermissions(),
                    requestCode
                )
            }
        }
    }
}
