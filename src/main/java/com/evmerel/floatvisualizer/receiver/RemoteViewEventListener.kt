/*
 * Handles broadcasts that carry an action code under Settings2.audioControllerIntentKey. Volume
 * codes pop up the system volume panel for one stream, and the ringer code steps to the next
 * ringer mode. Each block re-reads the code and compares it with one constant, so a broadcast runs
 * every block whose constant equals its code. A missing extra reads as 0.
 */
package com.evmerel.floatvisualizer.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.prefs.Settings2

class RemoteViewEventListener : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The audio manager is fetched once here and shared by every block below.
        val audio = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.ringVolumeAction) {
                    // ADJUST_SAME leaves the level unchanged, so together with FLAG_SHOW_UI this
                    // only shows the volume panel for the ring stream. The blocks that follow do
                    // the same for their own streams.
                    audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }
        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.notificationVolumeAction) {
                    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.musicVolumeAction) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.alarmVolumeAction) {
                    audio.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.systemVolumeAction) {
                    audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.voiceCallVolumeAction) {
                    audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
                }
            }
        }

        intent?.let {
            intent.extras?.let {
                if (it.getInt(Settings2.audioControllerIntentKey, 0) == Settings2.ringerModeAction) {
                    // This manager is needed only to check whether the app may change the ringer
                    // mode.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Changing the ringer mode into or out of silent needs Do Not Disturb access
                    // on newer Android versions. Without that grant, this code leaves the mode as
                    // it is.
                    if (notificationManager.isNotificationPolicyAccessGranted) {
                        // Cycle silent -> vibrate -> normal -> silent
                        when (audio.ringerMode) {
                            AudioManager.RINGER_MODE_SILENT -> {
                                audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
                            }
                            AudioManager.RINGER_MODE_VIBRATE -> {
                                audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
                            }
                            // For example, a phone in normal mode goes to silent, and the next
                            // broadcast moves it to vibrate.
                            AudioManager.RINGER_MODE_NORMAL -> {
                                audio.ringerMode = AudioManager.RINGER_MODE_SILENT
                            }
                        }
                    }
                }
            }
        }
    }
}
