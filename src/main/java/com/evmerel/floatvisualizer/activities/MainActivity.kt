/*
 * Main screen that starts and stops a floating overlay service and routes the user to the
 * visualizer, settings, permission and exit screens. onCreate calls init, which builds the two
 * service intents, writes default preferences on first run, wires clicks and the drawer, schedules
 * periodic notification work and calls loadAd. On first run it also saves the media and launcher
 * package lists to AppPref as dash-joined strings. The overlay switch always mirrors whether
 * OverLayService is running. Starting the overlay needs overlay permission, the permissions in
 * Settings2.recordAudioPermissions and notification-listener access. onComplete and onResume
 * re-apply the banner and menu visibility from the REMOVE_ADS_KEY, IS_FROM_PLAY_STORE and EEA_USER
 * preference flags.
 */
package com.evmerel.floatvisualizer.activities

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.google.android.material.navigation.NavigationView
import com.evmerel.floatvisualizer.datalayers.serverad.OnAdLoaded
import com.evmerel.floatvisualizer.notification.workmanager.NotificationWorkManager
import com.evmerel.floatvisualizer.services.NotificationService
import com.evmerel.floatvisualizer.services.OverLayService
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import app.binding.MainBinding
import listeners.CompletionListener
import app.prefs.AdHelper
import app.prefs.DeviceUtils
import app.prefs.PermissionHelper
import app.prefs.Settings2
import prefs.showNoInternetDialog
import prefs.showPermissionDialog
import prefs.showSimpleDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class MainActivity :
    BaseBillingActivity<MainBinding>(MainBinding::inflate),
    CompletionListener,
    OnAdLoaded,
    View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned twice in setUpDrawerToggle; only the second, anonymous toggle is registered with
     * the drawer and refreshes the menu when the drawer opens.
     */
    lateinit var toggle: ActionBarDrawerToggle

    /**
     * Both intents are built in init before any method that starts or stops a service runs; until
     * then they are null.
     */
    private var overlayServiceIntent: Intent? = null
    private var notificationServiceIntent: Intent? = null

    /**
     * Set from the comeFromDemo extra in init; when true, adLoad never redirects to DemoActivity.
     */
    private var cameFromDemo = false

    private var notificationManager: NotificationManager? = null
    /**
     * Matched case-insensitively by isExcludedPackage, so these packages never enter the saved
     * media-button list.
     */
    private val excludedPackages = arrayOf(
        "com.android.mms",
        "com.android.chrome",
        "com.google.android.apps.docs"
    )
    /**
     * Runs the launcher scan off the main thread; the scan switches back to Dispatchers.Main only
     * for its final step.
     */
    private var scope = CoroutineScope(Dispatchers.IO)

    /**
     * Runtime notification permission exists only from API 33, so older devices get an empty
     * array.
     */
    private val requiredPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyArray()
        }



    /**
     * Asks only when the permissions are not already held; 150 is the request code passed with the
     * request.
     */
    private fun requestNotificationPermission() {
        if (!PermissionHelper.hasPermission(this, requiredPermissions)) {
            PermissionHelper.requestPermission(this, requiredPermissions, 150)
        }
    }

    private fun startPermissionFlow() {
        launchPermissionSetup()
    }

    /**
     * When all checks in canStartOverlay pass, a tap starts the service if it is stopped and stops
     * it if it is running. Otherwise the tap opens the permission screen. Either way the switch is
     * re-synced afterwards from the service's real state.
     */
    private fun toggleOverlayService() {
        if (canStartOverlay()) {
            if (!DeviceUtils.isServiceRunning(this, OverLayService::class.java)) {
                val serviceIntent = overlayServiceIntent
                if (serviceIntent != null) {
                    ContextCompat.startForegroundService(this, serviceIntent)
                }
            } else {
                stopService(overlayServiceIntent)
            }
        } else {
            startWithAd(Intent(this, AllPermissionActivity::class.java))
        }
        updateOverlaySwitch()
    }

    /**
     * firstTimeInstalledKey defaults to true, so the block runs on the first launch only. The flag
     * is cleared last, after every default has been written. saveMediaButtonReceivers must run
     * before collectLauncherPackages. It writes totalMusicAppKey synchronously, while the
     * background scan may later append the music app to that value. In the reverse order the
     * scan's addition would be overwritten.
     */
    private fun initDefaultPreferences() {
        AppPref.getInstance().apply {
            if (getValue(Settings2.firstTimeInstalledKey, true) == true) {
                setValue(Settings2.showVizDefaultKey, true)
                setValue(Settings2.showGradientKey, true)
                setValue(Settings2.showVisualizerKey, 0)
                setValue(Settings2.colorStartKey, Color.parseColor("#5D59FF"))
                setValue(Settings2.showRightGradientKey,Color.parseColor("#FF00D6"))
                setValue(Settings2.showVisWidthKey, Settings2.visualizerSpacing)
                setValue(Settings2.showVisHeightKey, Settings2.visualizerHeight)
                setValue(Settings2.showVisSpreadKey, Settings2.visualizerScale)
                setValue(Settings2.showAlphaKey, 180)
                saveMediaButtonReceivers()
                collectLauncherPackages()
                setValue(Settings2.gravityKey, Settings2.aboveNavigationKey)
                setValue(Settings2.firstTimeInstalledKey, false)
            }
        }
    }

    /**
     * Reads the secure setting as colon-separated flattened component names and returns true as
     * soon as one belongs to this package. A null or empty setting gives false. As a side effect,
     * a match also starts NotificationService if it is not running, so this check also starts the
     * service.
     */
    private fun isNotificationListenerEnabled(): Boolean {
        val pkgName: String = packageName
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":".toRegex()).toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        if (!DeviceUtils.isServiceRunning(
                                this,
                                NotificationService::class.java
                            )
                        ) this.startService(notificationServiceIntent)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun hasOverlayPermission(): Boolean = Settings.canDrawOverlays(this)
    private fun hasNotificationPermission(): Boolean =
        PermissionHelper.hasPermission(this, Settings2.recordAudioPermissions)

    /**
     * Builds one dash-joined string that starts with the home package, then adds each launcher
     * activity's package except this app's own. An entry is skipped when its name already appears
     * anywhere in the string as a substring. Example: home "a.home", then launchers "b.app" and
     * "b.app" give "a.home-b.app". The finished string is passed to PersistLauncherPackages as the
     * context for the switch to the main thread.
     */
    private fun collectLauncherPackages() {
        scope.launch {
            var launcherCount = 1
            val launcherPackages = AtomicReference<String?>("")
            val homePackage = resolveHomePackage()
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launcherPackages.set(homePackage.toString())
            val resolved = packageManager.queryIntentActivities(mainIntent, 0)
            for (info in resolved) {
                if (info.activityInfo.packageName != packageName && !launcherPackages.get()!!.contains(
                        info.activityInfo.packageName
                    )
                ) {
                    launcherPackages.set("${launcherPackages.get()}-" + info.activityInfo.packageName)
                    launcherCount++
                }
                // When the configured music app shows up among launcher activities, its package
                // plus "-" is appended to the stored list and the selection is reset to the same
                // full list.
                if (info.activityInfo.packageName.equals(Settings2.musicAppPackage)) {
                    var value = AppPref.getInstance()
                        .getValue(Settings2.totalMusicAppKey, "") + info.activityInfo.packageName + "-"
                    AppPref.getInstance().setValue(Settings2.totalMusicAppKey, value)
                    AppPref.getInstance().setValue(Settings2.selectedMusicAppKey, value)
                }
            }
            withContext(Dispatchers.Main, PersistLauncherPackages(launcherPackages))
        }
    }

    /**
     * The !! throws NullPointerException if no home activity resolves with MATCH_DEFAULT_ONLY.
     */
    private fun resolveHomePackage(): String {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        return packageManager
            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!
            .activityInfo
            .packageName
    }


    /**
     * Collects every package with a MEDIA_BUTTON receiver, skipping excluded packages and packages
     * already in the string. Each kept name is followed by "-". Example: receivers pkgA,
     * com.android.chrome and pkgA give "pkgA-". The result replaces both the total and the
     * selected music lists.
     */
    private fun saveMediaButtonReceivers() {
        var mediaPackages = ""
        val receivers = packageManager.queryBroadcastReceivers(
            Intent(Intent.ACTION_MEDIA_BUTTON),
            0
        )
        for (i in receivers.indices) {
            val resolveInfo = receivers[i]
            if (!isExcludedPackage(resolveInfo.activityInfo.packageName)
                && !mediaPackages.contains(resolveInfo.activityInfo.packageName)
            ) {
                mediaPackages += resolveInfo.activityInfo.packageName + "-"
            }
        }
        AppPref.getInstance().setValue(Settings2.totalMusicAppKey, mediaPackages)
        AppPref.getInstance().setValue(Settings2.selectedMusicAppKey, mediaPackages)
    }

    /**
     * findItem's result is used directly, so itemId must exist in the navigation menu.
     */
    private fun hideMenuItem(itemId: Int) {
        val menu = binding.navigationView.menu
        val item: MenuItem = menu.findItem(itemId)
        item.isVisible = false
    }

    /**
     * The checks short-circuit left to right, so the listener check, and the service start it can
     * trigger, run only when both permission checks pass.
     */
    private fun canStartOverlay(): Boolean =
        hasOverlayPermission() && hasNotificationPermission() && isNotificationListenerEnabled()

    private fun isExcludedPackage(packageName: String): Boolean {
        for (i in excludedPackages.indices) if (packageName.equals(
                excludedPackages[i],
                ignoreCase = true
            )
        ) return true
        return false
    }

    /**
     * The switch is not clickable itself, so this is the only place its checked state changes.
     */
    private fun updateOverlaySwitch() {
        binding.overlaySwitch.isChecked =
            DeviceUtils.isServiceRunning(this, OverLayService::class.java)
    }



    private fun openLicense() {
        startWithAd(Intent(this, LicenseDetailActivity::class.java))
    }

    private fun openPrivacyPolicy() {
        val target = Intent(this, PrivacyPolicyActivity::class.java)
        target.putExtra("url", "http://policy.example:8081/consent/policy/Publisher")
        startActivity(target)
    }

    private fun setClickListeners() {
        binding.toolbarLayout.ivRate.setOnClickListener(this)
        binding.toolbarLayout.ivMenu.setOnClickListener(this)
        binding.toolbarLayout.ivAdFree.setOnClickListener(this)
        // Taps go to the container instead, so toggleOverlayService controls the state rather than
        // the switch flipping itself.
        binding.overlaySwitch.isClickable = false
        binding.overlaySwitchContainer.setOnClickListener(this)

        // Both option layouts hold the same three buttons, and onClick sends each pair to the same
        // screen.
        binding.optionsLayout.btnCreatedEffects.setOnClickListener(this)
        binding.optionsLayout.btnVisualizerSettings.setOnClickListener(this)
        binding.optionsLayout.btnVisualizer.setOnClickListener(this)

        binding.secondOptionsLayout.btnCreatedEffects.setOnClickListener(this)
        binding.secondOptionsLayout.btnVisualizerSettings.setOnClickListener(this)
        binding.secondOptionsLayout.btnVisualizer.setOnClickListener(this)
    }

    /**
     * The purchase dialog appears only when DeviceUtils.isAdFree returns true; otherwise the
     * no-internet dialog is shown. onPrivacyPolicyClicked and the consent and ad-free menu items
     * use the same gate.
     */
    private fun onBuyAdFreeClicked() {
        if (DeviceUtils.isAdFree(this)) showDialogBuyAdFree {
            purchaseAdFree()
        } else showNoInternetDialog(this)
    }

    private fun onPrivacyPolicyClicked() {
        if (DeviceUtils.isAdFree(this)) openPrivacyPolicy() else showNoInternetDialog(this)
    }

    private fun onRateAppClicked() {
        showRateAppDialog {
            DeviceUtils.openRateApp(this)
        }
    }

    /**
     * Passes this activity, which implements OnAdLoaded, as the ad-load callback.
     */
    private fun launchPermissionSetup() {
        loadAd(this)
    }

    private fun setUpDrawerToggle() {
        toggle = ActionBarDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close)
        toggle = object : ActionBarDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                updateMenuVisibility()
            }
        }
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.navigationView.setNavigationItemSelectedListener(this)
        // Inflated without attaching to the root so that addHeaderView can attach it as a header.
        LayoutInflater.from(this).inflate(R.layout.nav_header, binding.navigationView, false)
            .apply { binding.navigationView.addHeaderView(this) }
        updateMenuVisibility()
    }

    /**
     * Order matters here. cameFromDemo and the service intents are set first because later steps
     * read them: adLoad reads the flag, and the service checks need the intents. setUpToolbar also
     * builds the drawer toggle, which updateMenuVisibility depends on.
     */
    private fun init() {
        cameFromDemo = intent.hasExtra("comeFromDemo")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationServiceIntent = Intent(this@MainActivity, NotificationService::class.java)
        overlayServiceIntent = Intent(this@MainActivity, OverLayService::class.java)
        initDefaultPreferences()
        setClickListeners()
        setUpToolbar()
        scheduleNotificationWork()
        startPermissionFlow()

        checkPendingPurchase()

        requestNotificationPermission()

    }

    /**
     * The ad-free item is hidden when ads are already removed or when IS_FROM_PLAY_STORE is false.
     * The consent item is shown only when EEA_USER is true. It runs at setup and again each time
     * the drawer opens.
     */
    private fun updateMenuVisibility() {
        val menu = binding.navigationView.menu

        val removeAds = AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!
        if (removeAds || !AppPref.getInstance().getValue("IS_FROM_PLAY_STORE", false)!!) {
            menu.findItem(R.id.menu_ad_free).isVisible = false
        }

        val isEeaUser = AppPref.getInstance().getValue("EEA_USER", false)!!
        if (!isEeaUser) {
            menu.findItem(R.id.menu_consent).isVisible = false
        }
    }

    /**
     * Called from init and again from onComplete, so a purchase still marked pending shows the
     * dialog at both points.
     */
    private fun checkPendingPurchase() {
        val isPurchasePending = AppPref.getInstance()
            .getValue("IS_PURCHASE_PENDING", false)!!

        if (isPurchasePending) {
            showSimpleDialog(this)
        }
    }

    /**
     * Uses unique work with KEEP, so calling this on every launch leaves an existing six-hour
     * schedule in place instead of restarting it.
     */
    private fun scheduleNotificationWork() {
        val notificationWorkRequest = PeriodicWorkRequest.Builder(
            NotificationWorkManager::class.java,
            6, TimeUnit.HOURS
        ).addTag(NotificationWorkManager::class.java.name).build()
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            notificationWorkRequest
        )
    }

    private fun setUpToolbar() {
        with(binding.toolbarLayout) {
            ivAdFree.visibility = View.VISIBLE
            ivMenu.visibility = View.VISIBLE
            ivRate.visibility = View.VISIBLE
        }
        setUpDrawerToggle()
    }

    /**
     * isLoaded is ignored. The redirect depends only on cameFromDemo being false and the
     * isStatusChanged preference being true. When both hold, the app opens DemoActivity and
     * finishes this activity.
     */
    override fun adLoad(isLoaded: Boolean) {
        if (!cameFromDemo) if (AppPref.getInstance().getValue(
                "isStatusChanged",
                false
            )!! && AppPref.getInstance()
                .getValue("isStatusChanged", false)!!
        ) {
            val starter = Intent(this, DemoActivity::class.java)
            startActivity(starter)
            finish()
        }
    }

    /**
     * Returning this makes onComplete the completion callback.
     */
    override fun getOnCompleteCallback(): CompletionListener = this

    override fun onClick(v: View) {
        when (v) {
            binding.toolbarLayout.ivAdFree -> {
                onBuyAdFreeClicked()
            }

            binding.toolbarLayout.ivRate -> {
                onRateAppClicked()
            }

            binding.toolbarLayout.ivMenu -> {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }

            binding.overlaySwitchContainer -> {
                toggleOverlayService()
            }

            binding.optionsLayout.btnVisualizer -> {
                startWithAd(Intent(this, VisaulizerActivity::class.java))
            }

            binding.optionsLayout.btnCreatedEffects -> {
                startWithAd(Intent(this, CreatedEffectActivity::class.java))
            }

            binding.optionsLayout.btnVisualizerSettings -> {
                startWithAd(Intent(this, VisualizerSettingActivity::class.java))
            }

            binding.secondOptionsLayout.btnVisualizer -> {
                startWithAd(Intent(this, VisaulizerActivity::class.java))
            }

            binding.secondOptionsLayout.btnCreatedEffects -> {
                startWithAd(Intent(this, CreatedEffectActivity::class.java))
            }

            binding.secondOptionsLayout.btnVisualizerSettings -> {
                startWithAd(Intent(this, VisualizerSettingActivity::class.java))
            }

        }
    }

    /**
     * Shows the banner when AdHelper.adEnabled is true and hides the ad container otherwise. When
     * ads have been removed, it also hides the ad-free icon and both the ad-free and consent menu
     * items.
     */
    override fun onComplete() {
        if (AdHelper.adEnabled) AdHelper.showRelativeBanner(
            this,
            binding.adLayout.adContainer
        )
        else binding.adLayout.adContainer.visibility = View.GONE

        if (AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!) {
            binding.toolbarLayout.ivAdFree.visibility = View.GONE
            hideMenuItem(R.id.menu_ad_free)
            hideMenuItem(R.id.menu_consent)
        }

        checkPendingPurchase()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
      // Insets are applied before init, so the toolbar is already positioned when setUpToolbar
      // makes its icons visible.
      displayCutOutInsetsWithToolbar(binding.clMainLayout, binding.toolbarLayout.toolbar)
        init()
    }

    /**
     * The drawer is closed after every selection, including unmatched ids. The method returns
     * true, marking the item as handled. A consent tap after ads were removed only hides the
     * consent item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.menu_rate_app) {
            showRateAppDialog { DeviceUtils.openRateApp(this) }
        } else if (itemId == R.id.menu_share_app) {
            DeviceUtils.shareApp(this, getString(R.string.share_message))
        } else if (itemId == R.id.menu_privacy_policy) {
            onPrivacyPolicyClicked()
        } else if (itemId == R.id.menu_license) {
            openLicense()
        } else if (itemId == R.id.menu_consent) {
            if (DeviceUtils.isAdFree(this)) {
                if (!AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!) {
                    loadConsentForm()
                } else {
                    hideMenuItem(R.id.menu_consent)
                }
            } else {
                showNoInternetDialog(this)
            }
        } else if (itemId == R.id.menu_ad_free) {
            if (DeviceUtils.isAdFree(this)) {
                showDialogBuyAdFree {
                    purchaseAdFree()
                }
            } else {
                showNoInternetDialog(this)
            }
        } else if (itemId == R.id.menu_permissions) {
            showPermissionDialog(this)
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The menu, icon and banner rules are re-applied on every resume, so preference changes made
     * on other screens take effect here. The switch is also re-synced in case the service stopped
     * while this screen was hidden. super.onResume runs after these updates.
     */
    override fun onResume() {
        if (!AppPref.getInstance().getValue("EEA_USER", false)!!) {
            hideMenuItem(R.id.menu_consent)
        }
        if (AdHelper.adEnabled) AdHelper.showRelativeBanner(
            this,
            binding.adLayout.adContainer
        )
        else binding.adLayout.adContainer.visibility = View.GONE
        if (AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!) {
            binding.toolbarLayout.ivAdFree.visibility = View.GONE
            hideMenuItem(R.id.menu_ad_free)
            hideMenuItem(R.id.menu_consent)
        }
        if (!AppPref.getInstance().getValue("IS_FROM_PLAY_STORE", false)!!) {
            binding.toolbarLayout.ivAdFree.visibility = View.GONE
            hideMenuItem(R.id.menu_ad_free)
            hideMenuItem(R.id.menu_consent)
        }
        updateOverlaySwitch()
        super.onResume()
    }

    /**
     * Always returns false. A back press closes the open drawer; if the drawer is closed, it opens
     * ExitActivity instead.
     */
    override fun shouldFinishOnBack(): Boolean {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            startWithAd(Intent(this, ExitActivity::class.java))
        }
        return false
    }
}
