/*
 * Guides the user through granting four permissions in a fixed chain: the record-audio runtime
 * permission, notification listener access, drawing over other apps, and usage stats access. Each
 * step either moves straight to the next one when its permission is already held, or opens the
 * matching system screen through an activity result launcher whose callback continues the chain.
 * Three of the checks also show or hide a check-mark view as a side effect. The usage check does
 * not update any view. When all four pass, goToVisualizerIfReady starts the overlay service if
 * needed, finishes this screen and opens the visualizer.
 */
package com.evmerel.floatvisualizer.activities

import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.binding.ActivityAllPermissionBinding
import app.prefs.DeviceUtils
import app.prefs.PermissionHelper
import app.prefs.Settings2
import com.evmerel.floatvisualizer.services.NotificationService
import com.evmerel.floatvisualizer.services.OverLayService

class AllPermissionActivity :
    BaseBillingActivity<ActivityAllPermissionBinding>(ActivityAllPermissionBinding::inflate),
    View.OnClickListener {

    /**
     * Built in setUpScreen and used by requestNotificationAccess to start the listener service, so
     * it stays null until onCreate has run.
     */
    private var notificationServiceIntent: Intent? = null

    /**
     * The launchers are registered as field initializers, so registration happens before the
     * activity starts, as the Activity Result API requires. This one is launched only from
     * openAppSettings. The result code is ignored, and the permission is checked again directly.
     */
    private var permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setCheckOnResume(false)
            if (hasRuntimePermission()){
                requestNotificationAccess()
                // If the chain has just opened another settings screen, some check here still
                // fails, so nothing happens until that screen returns.
                goToVisualizerIfReady()
            }
        }

    /**
     * Runs on return from notification listener settings. If access is still off, the chain stops
     * until the user taps the allow button again.
     */
    private val notificationLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setCheckOnResume(false)
            if (isNotificationListenerEnabled()){
                requestOverlayPermission()
                goToVisualizerIfReady()
            }

        }

    private var overlayLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setCheckOnResume(false)
            if (hasOverlayPermission()){
                requestUsageAccess()
                goToVisualizerIfReady()
            }

        }

    /**
     * Last link of the chain. goToVisualizerIfReady runs whether or not usage access was granted
     * and checks all four permissions again.
     */
    private var usageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setCheckOnResume(false)
            hasUsageStatsPermission()
            goToVisualizerIfReady()
        }

    private fun goToVisualizerIfReady() {
        // The && short-circuits, so after the first failing check the later checks are not run and
        // their check marks are not refreshed.
        if (hasOverlayPermission() && hasRuntimePermission() && hasUsageStatsPermission() && isNotificationListenerEnabled()) {
            if (!DeviceUtils.isServiceRunning(this, OverLayService::class.java)) {
                ContextCompat.startForegroundService(
                    this,
                    Intent(this, OverLayService::class.java)
                )
            }

            // Finishing first removes this screen, so the visualizer is reached without this
            // activity left beneath it.
            finish()
            navigateToDifferentScreen(Intent(this, VisaulizerActivity::class.java))
        }
    }

    override fun onClick(v: View) {
        when (v) {
            binding.allowButton -> {
                requestPermission()
            }

            binding.toolbar.backButton -> {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * When the permission is missing, the system dialog's outcome arrives in
     * onRequestPermissionsResult. Otherwise the chain continues directly with notification access.
     */
    private fun requestPermission() {
        if (!PermissionHelper.hasPermission(
                this, Settings2.recordAudioPermissions
            )
        ) {
            PermissionHelper.clearPending()
            PermissionHelper.requestPermission(
                this,
                Settings2.recordAudioPermissions,
                Settings2.recordAudioRequestCode
            )
        } else {
            requestNotificationAccess()
            goToVisualizerIfReady()
        }
    }

    private fun isNotificationListenerEnabled(): Boolean {
        return try {
            val enabledListeners = Settings.Secure.getString(
                contentResolver,
                "enabled_notification_listeners"
            )
            if (!TextUtils.isEmpty(enabledListeners)) {
                // The setting holds flattened component names joined by colons, for example
                // "a.b/a.b.X:c.d/c.d.Y". Any entry whose package equals this app's package counts
                // as enabled.
                for (name in Regex(":").split(enabledListeners, 0)) {
                    val cn = ComponentName.unflattenFromString(name)
                    if (cn != null) {
                        if (TextUtils.equals(packageName, cn.packageName)) {
                            binding.notificationCheck.setVisibility(View.VISIBLE)
                            return true
                        }
                    }
                }
            }
            binding.notificationCheck.setVisibility(View.GONE)
            return false
        } catch (e: Exception) {
            // A failure to read or parse the setting is treated the same as access being off.
            binding.notificationCheck.setVisibility(View.GONE)
            return false
        }
    }

    private fun hasOverlayPermission(): Boolean {
        if (Settings.canDrawOverlays(this)) {
            binding.overlayCheck.setVisibility(View.VISIBLE)
            return true
        } else {
            binding.overlayCheck.setVisibility(View.GONE)
            return false
        }
    }

    private fun hasRuntimePermission(): Boolean {
        if (PermissionHelper.hasPermission(
                this,
                Settings2.recordAudioPermissions
            )
        ) {
            binding.runtimePermissionCheck.setVisibility(View.VISIBLE)
            return true
        } else {
            binding.runtimePermissionCheck.setVisibility(View.GONE)
            return false
        }
    }

    /**
     * Usage access is an app op, not a runtime permission, so it is read through AppOpsManager for
     * this app's uid. Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED give false.
     */
    private fun hasUsageStatsPermission(): Boolean {
        return try {
            val info =
                packageManager.getApplicationInfo(
                    packageName,
                    0
                )
            val appOpsManager =
                getSystemService(APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(
                "android:get_usage_stats",
                info.uid,
                info.packageName
            )
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Run once at setup so the check marks reflect permissions granted earlier.
     */
    private fun refreshPermissionState() {
        hasUsageStatsPermission()
        hasRuntimePermission()
        isNotificationListenerEnabled()
        hasOverlayPermission()
    }

    private fun setClickListeners() {
        binding.allowButton.setOnClickListener(this)
        binding.toolbar.backButton.setOnClickListener(this)
    }

    /**
     * Clears any pending request first. The positive action hands the request code on to
     * openAppSettings. The cancel action calls onDialogCancel.
     */
    private fun showPermissionDialog(
        requestCode: Int,
        title: String,
        message: String,
        drawable: Int
    ) {
        PermissionHelper.clearPending()

        PermissionHelper.showRationaleDialog(
            this,
            title,
            message,
            drawable,
            { openAppSettings(this, requestCode, it) },
            { onDialogCancel(it) })
    }

    /**
     * While the system would still show a rationale, the permission is requested in-app again.
     * Otherwise, after a permanent denial, the app details settings screen is opened instead. That
     * screen is launched only when requestCode equals the record-audio code.
     */
    private fun openAppSettings(activity: AllPermissionActivity, requestCode: Int, view: View) {
        if (PermissionHelper.shouldShowRationale(
                activity,
                Settings2.recordAudioPermissions
            )
        ) {
            PermissionHelper.requestPermission(
                activity,
                Settings2.recordAudioPermissions,
                requestCode
            )
        } else {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", activity.packageName, null)

            if (requestCode == Settings2.recordAudioRequestCode) {
                activity.permissionLauncher.launch(intent)
            }
        }
    }

    private fun onDialogCancel(view: View) {

    }

    /**
     * If overlay drawing is already allowed, this step is skipped and the chain goes on to usage
     * access.
     */
    private fun requestOverlayPermission() {
        if (hasOverlayPermission())
            requestUsageAccess()
        else {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            overlayLauncher.launch(intent)
        }

    }

    /**
     * When listener access is on, the notification service is started if it is not already
     * running, and the chain moves to the overlay step. Otherwise the listener settings screen is
     * opened, and its callback resumes the chain.
     */
    private fun requestNotificationAccess() {
        if (isNotificationListenerEnabled()) {
            if (!DeviceUtils.isServiceRunning(this, NotificationService::class.java)) {
                startService(notificationServiceIntent)
            }

            requestOverlayPermission()
        } else {
            val intent =
                Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            notificationLauncher.launch(intent)
        }
    }

    /**
     * Does nothing when usage access is already granted, so the chain simply ends here.
     */
    private fun requestUsageAccess() {
        if (!hasUsageStatsPermission()) {
            usageLauncher.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        }
    }

    /**
     * The service intent is created before any request method can use it.
     */
    private fun setUpScreen() {
        notificationServiceIntent = Intent(
            this,
            NotificationService::class.java
        )
        refreshPermissionState()
        setClickListeners()
        setUpToolbar()
    }

    private fun setUpToolbar() {
        binding.toolbar.backButton.setVisibility(View.VISIBLE)
        binding.toolbar.titleView.setVisibility(View.VISIBLE)
        binding.toolbar.titleView.setText(getString(R.string.permissions_title))

    }

    /**
     * No completion listener is supplied to the base class.
     */
    override fun getOnCompleteCallback(): CompletionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rlMain = binding.root

        displayCutOutInsetsWithToolbar(rlMain, binding.toolbar.toolbar)

        setUpScreen()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first entry of recordAudioPermissions is tested for a rationale.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!hasRuntimePermission()) {
            // A false rationale here after a denial means the system would no longer show its
            // dialog. This screen's own dialog then points the user to settings. When a rationale
            // is still allowed, nothing happens until the user taps allow again.
            if (!shouldShowRequestPermissionRationale(Settings2.recordAudioPermissions[0])) {
                val title = getString(R.string.permission_dialog_title)
                val message = getString(R.string.permission_dialog_message)
                showPermissionDialog(
                    requestCode,
                    title,
                    message,
                    R.drawable.permission_dialog_icon
                )
            }
        } else {
            // Granted: continue the chain with notification access, then try to finish.
            requestNotificationAccess()
            goToVisualizerIfReady()
        }
    }

    override fun shouldFinishOnBack(): Boolean {
        return true
    }


}
