/*
 * Shows a checkable list of installed apps and keeps the checked package names as one
 * dash-separated string in shared preferences. init reads a launch extra to pick one of two modes.
 * Overlay mode loads launcher apps on a background coroutine and adds a "Home Screen" entry for
 * the default home app. Primary mode loads, on the calling thread, apps that receive media-button
 * broadcasts, plus one extra music package. Both loaders fill the one appModels list the adapter
 * already holds. onAppSelected toggles a row and writes the updated string back to the preference
 * for the current mode.
 */
package com.evmerel.floatvisualizer.activities

import app.adapter.ApkListAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import app.binding.LoadingListBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AppSelectionListener
import listeners.CompletionListener
import models.AppModel
import app.prefs.AdHelper
import app.prefs.Settings2.appActivityKey
import app.prefs.Settings2.appActivityOverlayAppKey
import app.prefs.Settings2.musicAppPackage
import app.prefs.Settings2.overAppVisualizerKey
import app.prefs.Settings2.selectedMusicAppKey
import app.prefs.Settings2.totalAppKey

class VisibleOverAppActivity : BaseBillingActivity<LoadingListBinding>(LoadingListBinding::inflate),
    AppSelectionListener, CompletionListener, View.OnClickListener {
    private var adapter: ApkListAdapter? = null
    /**
     * Dash-separated package names read from preferences in init. Appends in onAppSelected leave a
     * leading dash, so split("-") can yield empty entries, which match no package.
     */
    private var selectedPackages: String? = null
    private var launchMode: String? = null
    private var packageManager: PackageManager? = null
    /**
     * Set in init: true unless launched with the overlay key, and it picks which preference key
     * onAppSelected writes.
     */
    private var isPrimaryMode = false
    /**
     * The adapter keeps this exact instance, so both loaders append to it and notify rather than
     * replacing it.
     */
    private val appModels = ArrayList<AppModel>()
    /**
     * Only loadAppList consults this list, through isExcluded, which compares ignoring case.
     */
    private val excludedPackages = arrayOf(
        "com.android.mms", "com.android.chrome", "com.google.android.apps.docs"
    )
    /**
     * Cancelled in onDestroy; a loadApps coroutine sees the cancellation at withContext, which
     * skips the UI update after destruction.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Collects launcher activities, one entry per package and none for this app's own package,
     * then adds a Home Screen entry and sorts by label. The result is handed to the adapter on the
     * main thread.
     */
    private fun loadApps() {
        binding.progressBar.visibility = View.VISIBLE
        // Resolved on the calling thread before the coroutine starts; the coroutine only reads the
        // captured value.
        val homePackageName = homePackageName

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        scope.launch {
            // Filled off the main thread; handed to the adapter's list on the main thread.
            val appModels = ArrayList<AppModel>()
            val packageManager = applicationContext.packageManager
            val resolveInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
            for (resolveInfo in resolveInfoList) {
                if (resolveInfo.activityInfo.packageName != packageName) {
                    val isExist = appModels.any {
                        it.packageName == resolveInfo.activityInfo.packageName
                    }
                    // A package with several launcher activities gets only its first one listed.
                    if (isExist) continue
                    // Matching is on whole split parts: with "a.b-c.d", package "c.d" is checked
                    // but "c" is not.
                    if (selectedPackages != null && selectedPackages!!.split("-").contains(resolveInfo.activityInfo.packageName)) {
                        appModels.add(
                            AppModel(
                                resolveInfo.activityInfo.loadIcon(getPackageManager()),
                                resolveInfo.loadLabel(getPackageManager()).toString(),
                                true,
                                resolveInfo.activityInfo.packageName
                            )
                        )
                    } else {
                        appModels.add(
                            AppModel(
                                resolveInfo.activityInfo.loadIcon(getPackageManager()),
                                resolveInfo.loadLabel(getPackageManager()).toString(),
                                false,
                                resolveInfo.activityInfo.packageName
                            )
                        )
                    }
                }
            }
            val finalHomePackageName = homePackageName
            // The Home Screen row starts checked only when the default home package is in the
            // saved list.
            val isEnabled = finalHomePackageName != null &&
                    selectedPackages?.split("-")?.contains(finalHomePackageName) == true
            if (isEnabled) {
                val homeScreenApp = ContextCompat.getDrawable(
                    this@VisibleOverAppActivity,
                    R.drawable.ic_home_white
                )?.let {
                    AppModel(
                        it,
                        "Home Screen",
                        true,
                        finalHomePackageName!!
                    )
                }
                homeScreenApp?.let {
                    appModels.add(it)
                }
            } else {
                // When no home activity resolves, or the drawable cannot be loaded, no Home Screen
                // row is added; otherwise it is unchecked.
                var homeScreenApp = finalHomePackageName?.let {
                    val app = ContextCompat.getDrawable(
                        this@VisibleOverAppActivity,
                        R.drawable.ic_home_white
                    )?.let {
                        AppModel(
                            it,
                            "Home Screen",
                            packageName = finalHomePackageName
                        )
                    }

                    app
                }
                homeScreenApp?.let {
                    appModels.add(it)
                }
            }


            // compareValues orders the labels by their natural ordering and puts a null label
            // first.
            if (appModels.size > 1) {
                appModels.sortWith(
                    Comparator { o1: AppModel, o2: AppModel ->
                        compareValues(
                            o1.label,
                            o2.label
                        )

                    })
            }
            // Publishing appends to the shared list, so calling loadApps twice would list every
            // app twice.
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                this@VisibleOverAppActivity.appModels.addAll(appModels)
                adapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Asks which activity handles ACTION_MAIN with CATEGORY_HOME by default, returning null when
     * nothing resolves.
     */
    private val homePackageName: String?
        get() {
            val pm = getPackageManager()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            val resolveInfo = pm.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            return resolveInfo?.activityInfo?.packageName
        }

    /**
     * Runs on the calling thread and lists apps with broadcast receivers for ACTION_MEDIA_BUTTON,
     * skipping excluded and already-listed packages. Rows keep the order the query returns, with
     * no sorting. Icons come from the packageManager field, so init must set it before this runs,
     * or every row is skipped.
     */
    private fun loadAppList() {
        val pm = getPackageManager()
        val packages =
            pm.queryBroadcastReceivers(Intent(Intent.ACTION_MEDIA_BUTTON), 0)
        // Used only to decide whether musicAppPackage is added below; the check is a substring
        // search of the stored string.
        val appList = AppPref.instance.sharedPreferences.getString(totalAppKey, "")
        for (i in packages.indices) {
            val packageInfo = packages[i]
            if (!isExcluded(packageInfo.activityInfo.packageName)) {
                val isExist = appModels.any {
                    it.packageName == packageInfo.activityInfo.packageName
                }
                if (isExist) continue
                val packageName = packageInfo.activityInfo.packageName
                if (selectedPackages != null && selectedPackages!!.split("-").contains(packageName)) {
                    if (packageManager != null) {
                        val applicationIcon =
                            packageManager!!.getApplicationIcon(packageInfo.activityInfo.packageName)
                        if (applicationIcon != null) {
                            appModels.add(
                                AppModel(
                                    applicationIcon,
                                    packageInfo.loadLabel(pm).toString(),
                                    true,
                                    packageInfo.activityInfo.packageName
                                )
                            )
                        }
                    }
                } else {
                    if (packageManager != null) {
                        val icon =
                            packageManager!!.getApplicationIcon(packageInfo.activityInfo.packageName)
                        if (icon != null) {
                            appModels.add(
                                AppModel(
                                    icon,
                                    packageInfo.loadLabel(pm).toString(),
                                    false,
                                    packageInfo.activityInfo.packageName
                                )
                            )
                        }
                    }
                }
            }
        }

        // This package is not always found as a media button receiver, so it is added when it is in the stored app list.
        if (appList != null && appList.contains(musicAppPackage) && appModels.none { it.packageName == musicAppPackage }) {
            // getApplicationInfo throws NameNotFoundException when the package is not installed;
            // the stack trace is printed and no row is added.
            try {
                if (selectedPackages != null && selectedPackages!!.split("-").contains(musicAppPackage)) {
                    val ai =
                        pm.getApplicationInfo(musicAppPackage, 0)
                    appModels.add(
                        AppModel(
                            pm.getApplicationIcon(ai),
                            pm.getApplicationLabel(ai).toString(),
                            true,
                            musicAppPackage
                        )
                    )
                } else {
                    val ai =
                        pm.getApplicationInfo(musicAppPackage, 0)
                    appModels.add(
                        AppModel(
                            pm.getApplicationIcon(ai),
                            pm.getApplicationLabel(ai).toString(),
                            false,
                            musicAppPackage
                        )
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        // The whole list is refreshed because rows were appended directly to the adapter's list.
        adapter?.notifyDataSetChanged()
    }

    private fun setUpAdapter() {
        // Passes this activity as the selection listener, so row taps reach onAppSelected.
        adapter = ApkListAdapter(this, appModels, this)
        binding.recyclerView.adapter = adapter
    }

    private fun isExcluded(packageName: String): Boolean {
        for (i in excludedPackages.indices) {
            if (packageName.equals(excludedPackages[i], ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun setUpListeners() {
        binding.actionButton.setOnClickListener(this)
        binding.footer.backButton.setOnClickListener(View.OnClickListener {
            this@VisibleOverAppActivity.onBackPressedDispatcher.onBackPressed()
        })
    }

    override fun shouldFinishOnBack(): Boolean {
        return true
    }

    // Rebuilds the dash-separated package list without the given package.
    private fun removePackage(string: String, packageName: String): String {
        // Every part equal to the package is dropped, and each kept part, empty ones included,
        // gets a trailing dash. For example "a-b-c" minus "b" gives "a-c-", and "-a-b" minus "b"
        // gives "-a-".
        val parts = string.split("-".toRegex()).toTypedArray()
        var str = ""
        for (part in parts) {
            if (part != packageName) {
                str += "$part-"
            }
        }
        return str
    }

    /**
     * The adapter is attached before either loader runs so their notify calls reach it. Any launch
     * extra other than the overlay key, or none at all, selects primary mode.
     */
    private fun init() {
        AdHelper.showBottomBanner(this, binding.header.adContainer)
        setUpToolbar()
        setUpListeners()
        packageManager = applicationContext.packageManager
        launchMode = intent.getStringExtra(appActivityKey)
        setUpAdapter()
        if (launchMode != null && launchMode == appActivityOverlayAppKey) {
            isPrimaryMode = false
            selectedPackages =
                AppPref.instance.sharedPreferences.getString(overAppVisualizerKey, "")
            binding.footer.titleView.text = getString(R.string.overlay_apps)
            loadApps()
        } else {
            isPrimaryMode = true
            selectedPackages =
                AppPref.instance.sharedPreferences.getString(selectedMusicAppKey, "")
            binding.footer.titleView.text = getString(R.string.primary_apps)
            loadAppList()
        }
    }

    private fun setUpToolbar() {
        binding.footer.backButton.visibility = View.VISIBLE
    }

    /**
     * Unchecking removes every occurrence of the package, while checking appends "-package"
     * without a duplicate test, so "" becomes "-com.x". Both branches save to the current mode's
     * key at once and redraw only the tapped row.
     */
    override fun onAppSelected(appModel: AppModel, position: Int) {
        if (appModel.isChecked) {
            appModel.isChecked = false
            if (selectedPackages != null && selectedPackages!!.split("-").contains(appModel.packageName)) {
                selectedPackages =
                    selectedPackages?.let { removePackage(it, appModel.packageName) }
            }
            if (isPrimaryMode) {
                AppPref.instance.setValue(selectedMusicAppKey, selectedPackages)
            } else {
                AppPref.instance.setValue(overAppVisualizerKey, selectedPackages)
            }
        } else {
            appModel.isChecked = true
            selectedPackages += "-" + appModel.packageName
            if (isPrimaryMode) {
                AppPref.instance.setValue(selectedMusicAppKey, selectedPackages)
            } else {
                AppPref.instance.setValue(overAppVisualizerKey, selectedPackages)
            }
        }
        adapter?.notifyItemChanged(position)
    }

    override fun getOnCompleteCallback(): CompletionListener {
        return this;
    }

    /**
     * Saves the current string again, choosing the key from launchMode by the same test init used
     * to set isPrimaryMode.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.action_button) {
            if (launchMode != null && launchMode == appActivityOverlayAppKey) {
                AppPref.instance.setValue(overAppVisualizerKey, selectedPackages)
            } else {
                AppPref.instance.setValue(selectedMusicAppKey, selectedPackages)
            }
        }
    }

    /**
     * Completion callback that reloads the bottom banner into the header's ad container.
     */
    override fun onComplete() = AdHelper.showBottomBanner(
        context = this,
        view = binding.header.adContainer
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Insets are applied before init fills the views.
        displayCutOutInsetsWithToolbar(binding.root, binding.footer.toolbar)
        init()
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops a pending loadApps coroutine from reaching the
        // views.
        scope.cancel()
        super.onDestroy()
    }

}
