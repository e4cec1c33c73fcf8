/*
 * Keeps a floating SurfaceView overlay alive inside a foreground service and runs a shared
 * VisualizerEngine on it. The overlay shows only while both the foreground app and the current
 * music player appear in dash-separated lists stored in preferences. Foreground app changes come
 * from ForegroundAppTracker, while music player, layout and effect changes arrive as broadcasts.
 * Every path ends in handlePackageChange, which either starts the stored effect and shows the
 * overlay or stops the engine and hides it. onCreate must attach the overlay, which sets
 * surfaceView, before a delayed scheduleEffect callback can draw anything.
 */
package com.evmerel.floatvisualizer.services

import com.evmerel.floatvisualizer.R
import logging.AppLog
import app.overlay.OverlayWindow
import app.prefs.DeviceUtils
import app.prefs.Settings2
import app.render.Visualizer
import render.VisualizerEngine
import app.usage.ForegroundAppTracker
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.activities.SplashActivity
import visualizer.ColumnVisualizer
import visualizer.FftBarRenderer
import visualizer.FftBarRenderer2
import visualizer.FftBarRenderer3
import visualizer.FftBarRenderer4
import visualizer.FftBarRenderer5
import visualizer.FftBarVisualizer
import visualizer.FftColumnRenderer
import visualizer.FftColumnRenderer2
import visualizer.FftColumnRenderer3
import visualizer.FftColumnRenderer4
import visualizer.FftColumnRenderer5
import visualizer.FftColumnRenderer6
import visualizer.FftRenderer
import visualizer.FftRenderer2
import visualizer.FftRenderer3
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.SurfaceView
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

class OverLayService : Service() {

    private var surfaceView: SurfaceView? = null
    private val channelId = "Visualizer Service"
    /**
     * Holds a placeholder until the tracker reports a real package, so any earlier check matches
     * only if the preference list contains that placeholder.
     */
    private var foregroundPackage = "currentPackage"
    /**
     * Replaced 500 ms after onCreate with NotificationService's default package, and again on each
     * changeMusicPlayerKey broadcast.
     */
    private var musicPlayerPackage = "currentMusicPlayApp"
    private val configChangedAction = Intent.ACTION_CONFIGURATION_CHANGED
    private var overlayController: OverlayWindow? = null
    private var packageWatcher: ForegroundAppTracker? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            when (intent?.action) {

                Settings2.changeMusicPlayerKey -> {
                    // If the intent has no extras, the null result becomes the text "null" through
                    // toString, which matches no listed package unless the list contains it.
                    musicPlayerPackage = intent.extras?.getString(
                        Settings2.musicPlayerPackageKey,
                        "aaaaaaa"
                    ).toString()
                    // Re-checks visibility against the last known foreground app, because only the
                    // music side changed.
                    handlePackageChange(foregroundPackage)
                }

                Settings2.locationChangeBroadcastKey -> {
                    overlayController?.applyPrefsLayout(this@OverLayService)

                    // Prefs layout is applied first; only in custom-position mode is the overlay
                    // then moved to the stored x and y, which default to 0 and 0.
                    if (AppPref.instance.sharedPreferences.getString(
                            Settings2.gravityKey,
                            Settings2.aboveNavigationKey
                        ).toString() == Settings2.customPositionKey
                    ) {
                        val x = AppPref.instance.sharedPreferences.getInt(Settings2.visualizerXKey, 0)
                        val y = AppPref.instance.sharedPreferences.getInt(Settings2.visualizerYKey, 0)

                        overlayController?.updatePosition(x, y)

                    }

                }

                Settings2.visualizerChangeAction -> handlePackageChange(foregroundPackage)

            }

        }
    }

    override fun onCreate() {
        super.onCreate()

        AppLog.log("onCreate =>>>> ", "SERVICE CREATE")

        /*----- Broad Cast -------------*/
        val intentFilter = IntentFilter()
        intentFilter.addAction(Settings2.changeMusicPlayerKey)
        intentFilter.addAction(configChangedAction)
        intentFilter.addAction(Settings2.locationChangeBroadcastKey)
        intentFilter.addAction(Settings2.visualizerChangeAction)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, intentFilter)
        }
        // Waits 500 ms before asking NotificationService for its default package, then runs the
        // first visibility check.
        Handler(Looper.getMainLooper()).postDelayed({
            musicPlayerPackage = NotificationService.defaultPackage()
            handlePackageChange(foregroundPackage)
        }, 500)

        startNotificationServiceIfNeeded()
        // From API 34 the service must state a foreground service type; id 123 matches the notify
        // call in createForegroundNotification.
        if (Build.VERSION.SDK_INT >= 34) {
            ServiceCompat.startForeground(
                this, 123, createForegroundNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            startForeground(123, createForegroundNotification())
        }

        // The tracker reports each foreground package change through onUpdateForegroundPackage,
        // which stores the package and re-checks visibility.
        packageWatcher = ForegroundAppTracker(this, ::onUpdateForegroundPackage).also { it.start() }
        // attach returns the SurfaceView that scheduleEffect later draws on; while it is null, the
        // delayed start does nothing.
        overlayController = OverlayWindow().also {
            surfaceView = it.attach(this)
        }

        // getInt never returns null, so this always runs; a missing key gives index 0, the first
        // entry of effects.
        AppPref.instance.sharedPreferences.getInt(Settings2.showVisualizerKey, 0)?.let {
            scheduleEffect(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        packageWatcher?.stop()
        overlayController?.remove()
        unregisterReceiver(receiver)
        // Only stops the engine; the companion instance stays in place for the next service
        // instance.
        visualizer?.stop()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY
    }

    private fun onUpdateForegroundPackage(packageName: String) {
        foregroundPackage = packageName
        handlePackageChange(packageName)
    }


    /**
     * The secure setting holds colon-separated flattened component names. For example, with
     * "a.b/.C:x.y/.Z" and package a.b, the first entry matches and the check returns true; an
     * empty or missing value returns false.
     */
    private fun isNotificationListenerEnabled(): Boolean {
        val pkgName = packageName
        val flat = Settings.Secure.getString(
            contentResolver, "enabled_notification_listeners"
        )
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":".toRegex()).toTypedArray()
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Starts the listener service only when it is not already running and the user has granted
     * notification access.
     */
    private fun startNotificationServiceIfNeeded() {
        if (!DeviceUtils.isServiceRunning(this, NotificationService::class.java)) {

            if (isNotificationListenerEnabled()) {
                startService(Intent(this, NotificationService::class.java))
            }
        }
    }

    /*----------------------- This function show & hide visualizer when user change app ---------*/
    private fun handlePackageChange(currentPackage: String) {
        val targetPackage = AppPref.instance.sharedPreferences.getString(
            Settings2.overAppVisualizerKey, ""
        ).toString()
        val selectedMusicPackage =
            AppPref.instance.sharedPreferences.getString(Settings2.selectedMusicAppKey, "")
                .toString()
        // Example: the list "com.a-com.b" with current app "com.b", and selected "com.m" with
        // player "com.m", both match, so the effect starts. An empty preference splits into [""],
        // which matches only an empty package name.
        if (targetPackage.split("-").contains(currentPackage) && selectedMusicPackage.split("-").contains(
                musicPlayerPackage
            )
        ) {
            // If this app itself is in front, the overlay hides even when its package is listed.
            if (currentPackage != getPackageName()) {
                // Restarts the stored effect on every matching change, not only on the first show.
                AppPref.instance.sharedPreferences.getInt(Settings2.showVisualizerKey, 0)
                    ?.let { scheduleEffect(it) }
                overlayController?.show()
            } else {
                visualizer?.stop()
                overlayController?.hide()
            }
        } else {
            visualizer?.stop()
            overlayController?.hide()
        }
    }

    /**
     * Creates a low-importance channel on API 26 and above, with no sound, vibration or badge and
     * hidden on the lock screen, then builds an ongoing notification that opens SplashActivity.
     */
    private fun createForegroundNotification(): Notification {
        //Create notificationManager
        val notificationManager = getSystemService(NotificationManager::class.java)!!

        //create and register channel
        if (Build.VERSION.SDK_INT >= 26) {
            //Creating the notification channel
            val channel = NotificationChannel(
                channelId, "Visualizer Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )

            channel.description = getString(R.string.service_description)
            //Setting various Properties of the Notification channel
            channel.enableLights(true)
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.lightColor = Color.BLUE
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }

        //open app from notification
        val openAppIntent = Intent(this, SplashActivity::class.java)
        // Request code 0 and FLAG_IMMUTABLE give one fixed intent that the receiver cannot alter.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, openAppIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setSound(null)
            .setSmallIcon(R.drawable.icon)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setVibrate(longArrayOf(0))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle())
            .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            .build()

        //notify and return notification
        notificationManager.notify(123, notification)
        // The same notification is posted with id 123 and then returned for startForeground.
        return notification
    }

    /**
     * position indexes effects, so a stored value outside 0..15 throws inside the delayed
     * callback, not here. The engine is stopped first, and the 100 ms delay comes between stop and
     * start.
     */
    private fun scheduleEffect(position: Int) {
        visualizer?.stop()

        Settings2.setStorageMode(Settings2.storageModes.get(1))
        Handler(Looper.getMainLooper()).postDelayed(
            {
                surfaceView?.let {
                    visualizer?.start(it, effects[position])
                }
            }, 100
        )
    }

    companion object {
        /**
         * Holds 16 entries, and the index stored under showVisualizerKey selects one. Each entry
         * is a one-element array, and its renderer instance is shared by every service instance.
         */
        val effects: Array<Array<Visualizer>> = arrayOf(
            arrayOf(FftBarRenderer()),
            arrayOf(FftColumnRenderer()),
            arrayOf(FftColumnRenderer2()),
            arrayOf(FftColumnRenderer3()),
            arrayOf(FftBarRenderer2()),
            arrayOf(FftRenderer()),
            arrayOf(FftBarRenderer3()),
            arrayOf(FftColumnRenderer4()),
            arrayOf(FftBarRenderer4()),
            arrayOf(FftColumnRenderer5()),
            arrayOf(FftColumnRenderer6()),
            arrayOf(FftBarVisualizer()),
            arrayOf(FftBarRenderer5()),
            arrayOf(ColumnVisualizer()),
            arrayOf(FftRenderer2()),
            arrayOf(FftRenderer3())
        )

        /**
         * Only the companion can assign this; it is created once in init and configured with 0
         * before any service uses it.
         */
        var visualizer: VisualizerEngine? = null
            private set
        init {
            visualizer = VisualizerEngine()

            visualizer?.configure(0)
        }
    }
}
