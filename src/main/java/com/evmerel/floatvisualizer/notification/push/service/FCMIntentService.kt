/*
 * Turns an incoming push message into a local notification that opens SplashActivity.
 * onMessageReceived fills both fields first and then calls sendOtherNotification, which reads
 * them, so that order must hold. Nothing is shown when the message has no notification payload,
 * when the REMOVE_ADS_KEY preference is true, or when the title or body is missing.
 */
package com.evmerel.floatvisualizer.notification.push.service

import android.content.Intent
import app.prefs.DeviceUtils
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evmerel.floatvisualizer.activities.SplashActivity
import java.util.Date
import java.util.Random

class FCMIntentService : FirebaseMessagingService() {

    private var channelId: String? = null
    /**
     * Recomputed for every message in onMessageReceived.
     */
    private var notificationId = 0

    override fun onMessageReceived(message: RemoteMessage) {
        channelId = packageName + "PUSH"
        try {
            val now = Date()
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the value fits an Int.
            // For example, a time of 5_000_123 ms gives 5000. Messages that arrive in the same
            // second get the same id.
            notificationId = (now.time / 1000L % Integer.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback id falls in the range 10 to 9008.
            notificationId = Random().nextInt(8999) + 10
        }
        sendOtherNotification(message)
    }

    private fun sendOtherNotification(message: RemoteMessage) {
        if (message.notification == null) return
        val notification = message.notification
        if (notification != null) {
            val title = notification.title
            val body = notification.body
            val intent = Intent(applicationContext, SplashActivity::class.java)
            val pref = AppPref.instance.sharedPreferences
            val removeAds = pref.getBoolean("REMOVE_ADS_KEY", false)
            if (!removeAds) {
                if (channelId != null) {
                    if (title != null && body != null) {
                        DeviceUtils.showNotification(
                            this,
                            channelId!!,
                            notificationId,
                            title,
                            body,
                            intent
                        )
                    }
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
