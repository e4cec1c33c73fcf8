/*
 * Tracks which app's media session is playing. It reports the package in a broadcast limited to
 * this app and stores it in currentPackageName. The service is a notification listener because
 * getActiveSessions and the session listener take its component name, which the system accepts
 * only while notification access is granted. onCreate registers the listener built in init and
 * scans once, and onDestroy unregisters it.
 */
package com.evmerel.floatvisualizer.services

import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.prefs.Settings2

class NotificationService : NotificationListenerService() {

    /**
     * Set in onCreate, and stays null if the lookup there fails.
     */
    private var mediaSessionManager: MediaSessionManager? = null
    private var componentName: ComponentName? = null
    /**
     * Assigned in init, which runs during construction and therefore before onCreate registers it.
     */
    private var sessionsListener: MediaSessionManager.OnActiveSessionsChangedListener

    companion object {
        var currentPackageName = "aaa"
            /**
             * Only this class writes the value, and other code reads it through defaultPackage.
             */
            private set

        /** The package of the media session last seen playing. */
        fun defaultPackage(): String = currentPackageName
    }

    private fun sendPackageBroadcast(musicPackage: String) {
        val intent = Intent(Settings2.changeMusicPlayerKey)
        intent.putExtra(Settings2.musicPlayerPackageKey, musicPackage)
        // Limiting the broadcast to this app's package means other apps do not receive the player
        // package.
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    override fun onCreate() {
        super.onCreate()
        componentName = ComponentName(this, NotificationService::class.java)

        // Failures here, such as a refused session lookup when notification access is missing, are
        // swallowed, and the service runs without session tracking.
        try {
            mediaSessionManager =
                getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager
            mediaSessionManager?.addOnActiveSessionsChangedListener(
                sessionsListener,
                componentName
            )

            // Report an already playing session shortly after start
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    val controllers: List<MediaController>? = mediaSessionManager?.getActiveSessions(componentName)
                    if (controllers != null) {
                        // Every playing controller is broadcast. If several are playing, the last
                        // one in the list is the one left in currentPackageName.
                        for (controller in controllers) {
                            if (controller.playbackState != null) {
                                if (controller.playbackState?.state == PlaybackState.STATE_PLAYING) {
                                    val packageName = controller.packageName
                                    sendPackageBroadcast(packageName)
                                    currentPackageName = controller.packageName
                                }
                            }
                        }
                    }
                }, 300
            )
        } catch (ignored: Exception) {
        }
    }

    init {
        sessionsListener =
            MediaSessionManager.OnActiveSessionsChangedListener { list ->
                Handler(Looper.getMainLooper()).postDelayed({
                    list?.let { controllers ->
                        for (controller in controllers) {
                            if (controller.playbackState != null) {
                                // Unlike the start-up scan, this also accepts sessions in
                                // STATE_NONE, buffering or connecting. That way a player that has
                                // just taken a session is reported before it starts playing.
                                if (controller.playbackState?.state == PlaybackState.STATE_PLAYING || controller.playbackState?.state == PlaybackState.STATE_NONE || controller.playbackState?.state == PlaybackState.STATE_BUFFERING || controller.playbackState?.state == PlaybackState.STATE_CONNECTING) {
                                    val packageName = controller.packageName
                                    sendPackageBroadcast(packageName)
                                    currentPackageName = controller.packageName
                                }
                            }
                        }
                    }
                }, 300)
            }
    }

    override fun onDestroy() {
        // Unregistering before super stops the system from calling the listener of a destroyed
        // service.
        mediaSessionManager?.removeOnActiveSessionsChangedListener(sessionsListener)
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
    }
}
