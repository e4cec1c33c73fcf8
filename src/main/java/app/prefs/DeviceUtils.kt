/*
 * Holds device and app helpers built on a Context: a check of a stored flag that deletes the
 * messaging token, the minutes until the next reminder slot, building and posting notifications,
 * store and share intents, an installer check, system bar sizes, screen size, connectivity, a
 * launch intent and a running-service check. Shared state is kept outside this file: the
 * "REMOVE_ADS_KEY" preference in AppPref and the fields screenWidth, screenHeight and
 * launchedFromNotifKey of Settings2. DeviceUtils forwards each of its members to one top-level
 * function here, so behaviour lives in those functions.
 */
package app.prefs

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.google.firebase.messaging.FirebaseMessaging
import com.evmerel.floatvisualizer.activities.SplashActivity
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Reads the boolean under "REMOVE_ADS_KEY" from the AppPref preferences, using false when it is
 * absent, and only when it is true asks Firebase Messaging to delete this device's registration
 * token; otherwise nothing happens.
 */
fun deleteTokenIfAdsRemoved() {
    val isAdsRemoved = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
    if (isAdsRemoved) {
        FirebaseMessaging.getInstance().deleteToken()
    }
}

// Hour of day of the morning reminder slot; the evening slot is twelve hours later.
private const val morningSlotHour = 9

/**
 * Returns whole minutes until the next slot at hour morningSlotHour or twelve hours later. With
 * hour 9 at 22:30, both slots have passed, so the result is 630 minutes, to 09:00 the next day.
 */
fun minutesUntilNextSlot(): Long {
    // Get the current calendar instance
    val currentTime = Calendar.getInstance()

    // Set morning slot
    val morningSlot = Calendar.getInstance()
    // Only hour, minute and second are overwritten, so the slot keeps today's date and the
    // milliseconds of its own getInstance call.
    morningSlot.set(Calendar.HOUR_OF_DAY, morningSlotHour)
    morningSlot.set(Calendar.MINUTE, 0)
    morningSlot.set(Calendar.SECOND, 0)

    // Set evening slot, twelve hours after the morning slot
    val eveningSlot = Calendar.getInstance()
    // With morningSlotHour at 9 this is 21:00; a value of 12 or more would give an hour of 24 or
    // above, which a lenient Calendar rolls into the next day.
    eveningSlot.set(Calendar.HOUR_OF_DAY, morningSlotHour + 12)
    eveningSlot.set(Calendar.MINUTE, 0)
    eveningSlot.set(Calendar.SECOND, 0)

    // Convert the times into milliseconds
    val currentTimeInMillis = currentTime.time.time
    val morningSlotInMillis = morningSlot.time.time
    val eveningSlotInMillis = eveningSlot.time.time

    // Calculate the difference between the current time and the next slot
    val millisUntilNextSlot: Long =
        if (morningSlotInMillis > currentTimeInMillis) {
            morningSlotInMillis - currentTimeInMillis
        } else if (eveningSlotInMillis > currentTimeInMillis) {
            eveningSlotInMillis - currentTimeInMillis
        } else {
            // If both slots have already passed today, set the next morning slot
            morningSlot.add(Calendar.DAY_OF_YEAR, 1) // Move to next day
            morningSlot.time.time - currentTimeInMillis
        }

    // Convert the time difference to minutes
    val minutesUntilNextSlot = TimeUnit.MILLISECONDS.toMinutes(millisUntilNextSlot)

    return minutesUntilNextSlot
}

fun Context.showNotification(
    channelId: String,
    notifyId: Int,
    title: String,
    message: String,
    intent: Intent,
) {
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The notification id as request code gives each notification its own one-shot PendingIntent,
    // even when the intents differ only in extras. FLAG_IMMUTABLE keeps receivers from filling in the intent.
    val pendingIntent = PendingIntent.getActivity(
        this,
        notifyId,
        intent,
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    )
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val color = ContextCompat.getColor(this, R.color.notificationColor)

    val notificationBuilder: NotificationCompat.Builder

    // Channels exist only from API 26. Creating a channel whose id already exists leaves its
    // importance, lights and vibration as they are and only updates the name and description, so
    // running this on every call keeps user changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel =
            android.app.NotificationChannel(channelId, getString(R.string.channelName), importance)
        notificationChannel.description = getString(R.string.channelName)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.enableVibration(true)
        notificationChannel.setShowBadge(true)
        nm.createNotificationChannel(notificationChannel)
        notificationBuilder = NotificationCompat.Builder(this, channelId)
    } else {
        // Below API 26 the builder ignores the channel id, so both branches build the same way.
        notificationBuilder = NotificationCompat.Builder(this, channelId)
    }

    notificationBuilder.apply {
        setSmallIcon(R.drawable.notification_icon)
        setContentTitle(title)
        setContentText(message)
        setStyle(NotificationCompat.BigTextStyle().bigText(message))
        setAutoCancel(true)
        setSound(soundUri)
        // These per-notification sound and default settings act only below API 26; from then on
        // the channel's settings decide sound, lights and vibration.
        setDefaults(NotificationCompat.DEFAULT_ALL)
        setColor(color)
        setContentIntent(pendingIntent)
    }

    // Posting with a notifyId that is still shown replaces that notification instead of adding a
    // second one.
    nm.notify(notifyId, notificationBuilder.build())
}

fun Context.rateApp() {
    // The market scheme opens only when an installed store app handles it; if none does, the catch
    // below falls back to the web address.
    val uri = "market://details?id=${packageName}".toUri()
    val rateAppIntent = Intent(Intent.ACTION_VIEW, uri)
    // NEW_TASK lets a non-Activity context start the store page. MULTIPLE_TASK with NEW_DOCUMENT
    // opens it in a separate task, and NO_HISTORY drops it from the back stack once the user
    // leaves.
    rateAppIntent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(rateAppIntent)
    } catch (e: ActivityNotFoundException) {
        // This fallback is not wrapped, so if no app can open the web link either,
        // ActivityNotFoundException reaches the caller.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                "http://play.google.com/store/apps/details?id=$packageName".toUri()
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

fun Context.shareApp(shareText: String) {
    val sharingIntent = Intent()
    sharingIntent.setAction(Intent.ACTION_SEND)
    // The given text is followed by a blank line and then the web store link for this package.
    val shareBody = "${shareText}\n\nhttps://play.google.com/store/apps/details?id=$packageName"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
    sharingIntent.type = "text/plain"
    startActivity(Intent.createChooser(sharingIntent, "Share"))
}

fun Context.isInstalledFromStore(): Boolean {

    val googlePlayStore = "com.android.vending";

    val googlePlayStoreOld = "com.google.android.feedback";

    val samsungGalaxyStore = "com.sec.android.app.samsungapps";

    val realmeStore = "com.realmestore.app";

    val amazonStore = "com.amazon.venezia";

    val vivo = "vivo";

    val xiaomi = "xiaomi";

    val oppo = "com.heytap.market";

    // Returns null when no installer is recorded, as for sideloaded builds, and the safe call also
    // yields null if packageManager is null; both cases end in false.
    val installer: String? = packageManager?.getInstallerPackageName(packageName)

    if (installer != null) {
        return when {
            // Matching is by prefix, so an installer name that begins with any of these strings
            // counts, even if it has a suffix.
            installer.startsWith(googlePlayStore) -> true

            installer.startsWith(googlePlayStoreOld) -> true

            installer.startsWith(samsungGalaxyStore) -> true

            installer.startsWith(realmeStore) -> true

            installer.startsWith(amazonStore) -> true

            installer.startsWith(vivo) -> true

            installer.startsWith(xiaomi) -> true

            installer.startsWith(oppo) -> true

            else -> false
        }
    } else {
        return false
    }
}

fun getNavigationBarHeight(context: Context): Int {
    val resources = context.getResources()
    // The framework dimension is looked up by name in the "android" package at run time.
    // getIdentifier returns 0 when the name does not exist, so 0 also stands for "unknown" here.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    if (resourceId > 0) {
        return resources.getDimensionPixelSize(resourceId)
    }
    return 0
}

fun getStatusBarHeight(context: Context): Int {
    val resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        return context.getResources().getDimensionPixelSize(resourceId)
    }
    return 0
}

fun getNavigationBarMode(context: Context): Int {
    val resources = context.getResources()
    // Returns 0 both when the device reports mode 0 and when the resource is missing, so callers
    // cannot tell the two apart.
    val resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
    if (resourceId > 0) {
        return resources.getInteger(resourceId)
    }
    return 0
}

fun hasNavigationBar(context: Context): Boolean {
    val resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android")
    // Short-circuiting keeps getBoolean from being called with id 0. The result is true only when
    // the resource exists, is set to true and the navigation mode read above is 0.
    return resourceId > 0 && context.getResources().getBoolean(resourceId) && getNavigationBarMode(context) == 0
}

fun getRealScreenSize(context: Context): Point {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val outPoint = Point()
    // Include navigation bar dimensions
    display.getRealSize(outPoint)
    return outPoint
}

fun Context.storeScreenSize() {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val outPoint = Point()
    // getSize gives the app's usable size in pixels for the current orientation, so the stored
    // values go stale after a rotation unless this is called again.
    display.getSize(outPoint)
    Settings2.screenWidth = outPoint.x
    Settings2.screenHeight = outPoint.y
}

fun Context.isNetworkAvailable(): Boolean {
    var connectivityManager: ConnectivityManager?
    try {
        // The application context is tried first. If that lookup or cast throws, the calling
        // context is tried, and false is returned if that fails too.
        connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    } catch (exception: Exception) {
        try {
            exception.printStackTrace()
            connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }

    return try {
        if (connectivityManager != null) {
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

            // activeNetworkInfo is null when there is no default network, and
            // isConnectedOrConnecting also counts a network that is still connecting.
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        } else {
            false
        }

    } catch (exception: Exception) {
        exception.printStackTrace()
        false
    }

}


fun Context.createSplashIntent(): Intent {
    val intent = Intent(this, SplashActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // CLEAR_TASK, which works only together with NEW_TASK, finishes the activities already in the
    // task, so SplashActivity starts as its only activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.putExtra(Settings2.launchedFromNotifKey, true)
    return intent
}


fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Int.MAX_VALUE asks for every running service the system will report. From API 26 on, that
    // list covers only this app's own services.
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        // Matching uses the fully qualified class name, so a class with the same simple name in
        // another package does not match.
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

object DeviceUtils {
    fun isServiceRunning(context: Context, serviceClass: Class<*>) = context.isServiceRunning(serviceClass)
    fun openRateApp(context: Context) = context.rateApp()
    fun shareApp(context: Context, shareText: String) = context.shareApp(shareText)
    fun isFromPlayStore(context: Context) = context.isInstalledFromStore()
    fun isOnline(context: Context) = context.isNetworkAvailable()
    fun isAdFree(context: Context) = context.isNetworkAvailable()
    fun isDeviceAndroid12Up(context: Context) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    fun onAdsRemoved() = deleteTokenIfAdsRemoved()
    fun showNotification(context: Context, channelId: String, notifyId: Int, title: String, message: String, intent: Intent) =
        context.showNotification(channelId, notifyId, title, message, intent)
    fun getLaunchIntent(context: Context) = context.createSplashIntent()
    fun getNotificationIntervalMinutes() = minutesUntilNextSlot()
    /**
     * The qualified name is needed because this member shadows the top-level function; an
     * unqualified call would call itself.
     */
    fun getNavigationBarHeight(context: Context) = app.prefs.getNavigationBarHeight(context)
    fun getStatusBarHeight(context: Context) = app.prefs.getStatusBarHeight(context)
    fun hasNavigationBar(context: Context) = app.prefs.hasNavigationBar(context)
}
