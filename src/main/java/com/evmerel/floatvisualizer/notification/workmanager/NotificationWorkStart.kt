/*
 * Posts the fixed notification built from string resources, which opens the app's launch intent,
 * unless the REMOVE_ADS_KEY preference is true. It reports success either way.
 */
package com.evmerel.floatvisualizer.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.DeviceUtils
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.evmerel.floatvisualizer.application.BaseApplication

class NotificationWorkStart(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // The "ANDROID" suffix keeps this channel separate from the push service's "PUSH" channel.
        val channelId = context.packageName + "ANDROID"
        val notifyIntent = DeviceUtils.getLaunchIntent(context)
        val title = context.resources.getString(R.string.notification_title)
        val description = context.resources.getString(R.string.notification_body)

        val pref = AppPref.instance.sharedPreferences
        val removeAds = pref.getBoolean("REMOVE_ADS_KEY", false)
        if (!removeAds) {
            // Requires the application object to be a BaseApplication, and passes its
            // notificationId through as the notification id.
            val appInstance = context.applicationContext as BaseApplication
            DeviceUtils.showNotification(context, channelId, appInstance.notificationId, title, description, notifyIntent)
        }

        return Result.success()
    }
}
