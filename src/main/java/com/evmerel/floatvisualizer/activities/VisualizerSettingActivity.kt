/*
 * Runs the visualizer settings screen: the top row walks the user through the record-audio runtime
 * permission and then the overlay permission before opening VisualizerPositionActivity, while the
 * middle and bottom rows open VisibleOverAppActivity with different mode extras. On every resume
 * it refreshes the app lists kept in shared preferences as "-" separated package strings with a
 * trailing dash. Launcher apps are refreshed first, and media-button apps only after those writes
 * are queued. Permission denials show a rationale dialog whose settings button either re-requests
 * the permission or sends the user to a system settings screen. The results of those screens come
 * back through two activity-result launchers, which re-check both permissions.
 */
package com.evmerel.floatvisualizer.activities

import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import app.binding.InfoPanelBinding
import app.prefs.AdHelper
import app.prefs.PermissionHelper
import app.prefs.Settings2
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.services.NotificationService
import com.evmerel.floatvisualizer.services.OverLayService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

class VisualizerSettingActivity : BaseBillingActivity<InfoPanelBinding>(
    InfoPanelBinding::inflate
), CompletionListener, View.OnClickListener {

    /**
     * Packages never added to the media-button music lists; isBlockedPackage compares against them
     * ignoring case.
     */
    private val blockedPackages = arrayOf("com.android.mms", "com.android.chrome", "com.google.android.apps.docs")
    private lateinit var notificationServiceIntent: Intent
    private lateinit var overlayServiceIntent: Intent

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started; the result code is ignored and the callback re-checks the real
     * permission state.
     */
    private val permissionSettingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onDetailsPermissionResult() }

    /**
     * Same pattern for the system overlay-permission screen.
     */
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onOverlayPermissionResult() }

    /**
     * Reloads the ads when the base class reports completion; getOnCompleteCallback hands this
     * activity to it.
     */
    override fun onComplete() = loadNativeAd()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayCutOutInsetsWithToolbar(binding.root, binding.footer.toolbar)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up apps installed or removed while the user was away,
        // including during a trip to system settings.
        reloadAppLists()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the record-audio request is handled here; other request codes fall through to the
        // base behaviour.
        if (requestCode == Settings2.getRecordAudioRequestCode()) {
            val grantedPermissions = mutableListOf<String>()

            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i])
                }
            }

            // Grants are counted against the total number of results, so an empty result array
            // also counts as all granted; requestRequiredPermissions then re-checks the actual
            // permission state.
            if (grantedPermissions.size == grantResults.size) {
                requestRequiredPermissions()
            } else {
                // Any denial shows the rationale dialog with the same request code, so its
                // settings button takes the record-audio path in openPermissionSettings.
                showPermissionDialog(
                    requestCode = requestCode,
                    iconRes = R.drawable.permission_icon,
                    title = getString(R.string.permission_title),
                    message = getString(R.string.permission_message)
                )
            }
        }
    }

    private fun canDrawOverlays(): Boolean =
        Settings.canDrawOverlays(this)

    private fun hasRequiredPermissions(): Boolean =
        PermissionHelper.hasPermission(this, Settings2.getRecordAudioPermissions())


    /**
     * getPackageInfo throws for a package that is not installed, and any exception is read as not
     * installed; both branches make the same call.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val packageManager = this.packageManager
        try {
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            }
        } catch (e: Exception) {
            return false
        }
    }


    /**
     * Linear, case-insensitive scan of the blockedPackages field, which the local copy shadows.
     */
    private fun isBlockedPackage(packageName: String): Boolean {
        val blockedPackages =
            blockedPackages
        for (i in blockedPackages.indices) {
            if (packageName.equals(blockedPackages[i], ignoreCase = true)) {
                return true
            }
        }
        return false
    }


    // Adds apps that handle media buttons to the saved "-" separated lists and drops uninstalled ones
    private fun loadMediaButtonApps() {
        // Package queries run on the IO dispatcher; the preference write is switched back to Main
        // at the end.
        CoroutineScope(Dispatchers.IO).launch {
            val packageManager = packageManager
            val mediaButtonReceivers = packageManager.queryBroadcastReceivers(
                Intent(Intent.ACTION_MEDIA_BUTTON), 0)
            val sharedPrefs = AppPref.getInstance().sharedPreferences
            var savedMusicApps = sharedPrefs.getString(Settings2.getTotalMusicAppKey(), "")
            var selectedMusicApps = sharedPrefs.getString(Settings2.getSelectedMusicAppKey(), "")

            for (receiver in mediaButtonReceivers) {
                val packageName = receiver.activityInfo.packageName
                // The saved string is split on "-" so only whole package names match; if the
                // stored value were null, the comparison with false fails and nothing is added.
                if (!isBlockedPackage(packageName) &&
                    savedMusicApps?.split("-")?.contains(packageName) == false) {
                    // Each entry ends with a dash, so "" becomes "a.b-" and then "a.b-c.d-"; new
                    // apps go into both lists, so they start out selected.
                    savedMusicApps = savedMusicApps + "$packageName-"
                    selectedMusicApps = selectedMusicApps + "$packageName-"
                }
            }

            // Splitting "a-b-" gives [a, b, ""], so dropping the last element removes the empty
            // item after the trailing dash.
            var musicAppList = ArrayList(savedMusicApps?.split("-".toRegex()))
            musicAppList.removeAt(musicAppList.size - 1)

            for (packageName in musicAppList) {
                if (!isPackageInstalled(packageName)) {
                    savedMusicApps = savedMusicApps?.let {
                        removeEntryFromList(it, packageName)
                    }

                    // contains is a substring test here, but removeEntryFromList removes only
                    // exact matches.
                    if (selectedMusicApps?.contains(packageName) == true) {
                        selectedMusicApps = removeEntryFromList(selectedMusicApps!!, packageName)
                    }
                }
            }

            val selectedMusicAppList = ArrayList(selectedMusicApps?.split("-".toRegex()))
            var finalCount = 0
            for (item in selectedMusicAppList) {
                if (item != "" && item != " ") finalCount++
            }

            // apply writes the preferences asynchronously; the edit is made on the main thread.
            withContext(Dispatchers.Main) {
                sharedPrefs.edit()
                    .putString(Settings2.getTotalMusicAppKey(), savedMusicApps)
                    .putString(Settings2.getSelectedMusicAppKey(), selectedMusicApps)
                    .apply()
            }
        }
    }


    // Adds newly installed launcher apps to the saved "-" separated lists and drops uninstalled ones
    private fun loadSavedAppLists() {
        val sharedPrefs = AppPref.getInstance().sharedPreferences

        // Preferences are read on the calling thread before the coroutine starts, and the local
        // copies are rewritten in full at the end.
        var savedAppString = sharedPrefs.getString(Settings2.getTotalAppKey(), "").toString()
        var selectedOverlayApps = sharedPrefs.getString(Settings2.getOverAppVisualizerKey(), "").toString()
        var savedMusicApps = sharedPrefs.getString(Settings2.getTotalMusicAppKey(), "")
        var selectedMusicApps = sharedPrefs.getString(Settings2.getSelectedMusicAppKey(), "")

        CoroutineScope(Dispatchers.IO).launch {
            val intent = Intent(Intent.ACTION_MAIN, null).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            val launcherActivities = packageManager.queryIntentActivities(intent, 0)

            for (activity in launcherActivities) {
                val packageName = activity.activityInfo.packageName

                // Only packages missing from the saved list are added, so apps the user has
                // deselected keep their selection; this app's own package is never listed.
                if (!savedAppString.split("-").contains(packageName) &&
                    packageName != this@VisualizerSettingActivity.packageName) {

                    // The single music app package is mirrored into the music lists here; other
                    // media apps are picked up by loadMediaButtonApps.
                    if (packageName == Settings2.getMusicAppPackage()) {
                        savedMusicApps += "$packageName-"
                        selectedMusicApps += "$packageName-"
                    }

                    savedAppString += "$packageName-"
                    selectedOverlayApps += "$packageName-"
                }
            }

            val packageList = ArrayList(savedAppString.split("-".toRegex()))
            packageList.remove("-")

            // Every saved package is checked, so an uninstalled app is dropped from the total list
            // and, if present, from the selected overlay list.
            for (packageName in packageList) {
                if (!isPackageInstalled(packageName)) {
                    savedAppString = removeEntryFromList(savedAppString, packageName)

                    if (selectedOverlayApps.contains(packageName)) {
                        selectedOverlayApps = removeEntryFromList(selectedOverlayApps, packageName)
                    }

                    // The music lists are touched here only for the music app package, matching
                    // how it was added above.
                    if (packageName == Settings2.getMusicAppPackage()) {
                        savedMusicApps = savedMusicApps?.let {
                            removeEntryFromList(it, packageName)
                        }

                        if (selectedMusicApps?.contains(packageName) == true) {
                            selectedMusicApps?.let {
                                selectedMusicApps = removeEntryFromList(it, packageName)
                            }
                        }
                    }
                }
            }

            var finalAppCount = 0
            val selectedAppList = ArrayList(selectedOverlayApps.split("-".toRegex()))

            for (item in selectedAppList) {
                if (item != "" && item != " ") finalAppCount++
            }

            withContext(Dispatchers.Main) {
                sharedPrefs.edit()
                    .putString(Settings2.getTotalAppKey(), savedAppString)
                    .putString(Settings2.getOverAppVisualizerKey(), selectedOverlayApps)
                    .putString(Settings2.getTotalMusicAppKey(), savedMusicApps)
                    .putString(Settings2.getSelectedMusicAppKey(), selectedMusicApps)
                    .apply()
                // Only now, so the two refreshes do not write over each other's music lists
                loadMediaButtonApps()
            }
        }
    }



    /**
     * Ads and toolbar are set up before the click listeners, so the screen is ready before rows
     * can respond.
     */
    private fun init() {
        loadNativeAd()
        setUpToolbar()

        notificationServiceIntent = Intent(this, NotificationService::class.java)
        overlayServiceIntent = Intent(this, OverLayService::class.java)

        setClickListeners()
    }

    private fun reloadAppLists() {
        loadSavedAppLists()
    }

    /**
     * Requests an interstitial for later and a native ad shown in the ad container; onComplete
     * calls this again.
     */
    private fun loadNativeAd() {
        AdHelper.loadInterstitialAd(this)

        AdHelper.loadNativeAd(this, binding.adContainer,true)
    }


    /**
     * Pending state in PermissionHelper is cleared before showing the dialog; the settings button
     * keeps the request code so openPermissionSettings can pick the right screen, and dismissal
     * does nothing.
     */
    private fun showPermissionDialog(
        requestCode: Int,
        iconRes: Int,
        title: String,
        message: String
    ) {
        PermissionHelper.clearPending()
        PermissionHelper.showRationaleDialog(
            context = this,
            title = title,
            message = message,
            iconRes = iconRes,
            onSettingsClick = { view: View -> openPermissionSettings(requestCode, view) },
            onDismiss = { view: View -> onDialogDismissed(view) }
        )
    }


    /**
     * The branch is chosen by the record-audio rationale state even when the dialog was shown for
     * the overlay permission. When no rationale is due, the user is sent to a settings screen
     * chosen by request code; otherwise the runtime request is made again.
     */
    private fun openPermissionSettings(requestCode: Int, view: View) {
        val shouldShowRationale = PermissionHelper.shouldShowRationale(
            this,
            Settings2.getRecordAudioPermissions()
        )
        if (!shouldShowRationale) {
            // This app-details intent, built from this app's package name, is launched only in the
            // record-audio case.
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            }

            if (requestCode == Settings2.getSettingsRequestCode()) {
                val overlayIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                overlayPermissionLauncher.launch(overlayIntent)
            } else if (requestCode == Settings2.getRecordAudioRequestCode()) {
                permissionSettingsLauncher.launch(intent)
            }
        } else {
            PermissionHelper.requestPermission(
                this,
                Settings2.getRecordAudioPermissions(),
                requestCode
            )
        }
    }

    private fun onDialogDismissed(view: View) = Unit

    /**
     * Both permissions are re-checked, because the user may return from settings without granting
     * anything.
     */
    private fun onOverlayPermissionResult() {
        setCheckOnResume(false)
        if (canDrawOverlays() && hasRequiredPermissions()) {
            val intent = Intent(this, VisualizerPositionActivity::class.java)
            startWithAd(intent = intent)
        }
    }

    /**
     * Same check as the overlay result; the position screen opens only when both permissions are
     * held.
     */
    private fun onDetailsPermissionResult() {
        setCheckOnResume(false)
        if (hasRequiredPermissions() && canDrawOverlays()) {
            val intent = Intent(this, VisualizerPositionActivity::class.java)
            startWithAd(intent = intent)
        }
    }

    private fun setClickListeners() {
        binding.topRow.setOnClickListener(this)
        binding.middleRow.setOnClickListener(this)
        binding.bottomRow.setOnClickListener(this)
        binding.footer.backButton.setOnClickListener(this)
    }

    /**
     * Rebuilds the string without exact matches of entry; removing "a" from "a-b-" gives "b--",
     * because the trailing empty item is kept and followed by a dash, which is why the counting
     * loops skip "" items.
     */
    private  fun removeEntryFromList(list: String, entry: String): String {
        val updatedList = list.split("-")
        val result = StringBuilder()

        for (item in updatedList) {
            if (item != entry) {
                result.append(item).append("-")
            }
        }

        return result.toString()
    }

    /**
     * Entry point of the permission chain: with record-audio granted it moves on to the overlay
     * check, otherwise it requests the permission, and a full grant in onRequestPermissionsResult
     * calls this method again.
     */
    private fun requestRequiredPermissions() {
        if (hasRequiredPermissions()) {
            checkOverlayAndProceed()
        } else {
            PermissionHelper.clearPending()
            PermissionHelper.requestPermission(
                activity = this,
                permission = Settings2.getRecordAudioPermissions(),
                requestCode = Settings2.getRecordAudioRequestCode()
            )
        }
    }

    /**
     * A missing overlay permission shows the dialog with the settings request code, which routes
     * its button to the overlay settings screen.
     */
    private fun checkOverlayAndProceed() {
        if (!canDrawOverlays()) {
            showPermissionDialog(
                requestCode = Settings2.getSettingsRequestCode(),
                iconRes = R.drawable.overlay_permission_icon,
                title = "Overlay Permission",
                message = "This permission is needed for show visualizer on other applications."
            )
            return
        }
        val intent = Intent(this, VisualizerPositionActivity::class.java)
        startWithAd(intent = intent)
    }


    private fun setUpToolbar() {
        binding.footer.backButton.visibility = View.VISIBLE
        binding.footer.titleView.text = getString(R.string.visualizer_setting_title)
    }

    /**
     * Shows the interstitial, then returns true so the base class goes on to finish the activity.
     */
    override fun shouldFinishOnBack(): Boolean {
        AdHelper.showInterstitialAd(this)
        return true
    }

    override fun getOnCompleteCallback(): CompletionListener = this

    /**
     * Dispatches by comparing the clicked view with the bound views; the two list rows differ only
     * in the mode extra passed to VisibleOverAppActivity.
     */
    override fun onClick(view: View) {
        when (view) {
            binding.topRow -> {
                requestRequiredPermissions()
            }

            binding.middleRow -> {
                val intent = Intent(this, VisibleOverAppActivity::class.java)
                intent.putExtra(Settings2.getAppActivityKey(), Settings2.getAppActivityMusicAppKey())
                startWithAd(intent = intent)
            }

            binding.bottomRow -> {
                val intent = Intent(this, VisibleOverAppActivity::class.java)
                intent.putExtra(Settings2.getAppActivityKey(), Settings2.getAppActivityOverlayAppKey())
                startWithAd(intent = intent)
            }

            // Routes through the back dispatcher, the same path as a system back press.
            binding.footer.backButton -> onBackPressedDispatcher.onBackPressed()
            else -> Unit
        }
    }
}
