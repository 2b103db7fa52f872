/*
 * A notification listener that finds a media session playing remotely and publishes it through
 * ManageVolumeService's mediaController and mediaControl fields. Connecting and every posted
 * notification trigger a rescan of the active sessions. The last notification from the controlled
 * session's package is remembered, and removing it, or disconnecting the listener, clears both
 * shared fields.
 */
package com.jalsavan.volumestyle.volumeservices

import android.content.ComponentName
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.logging.Logger

class CastNotificationListener : NotificationListenerService() {

    /**
     * This holds the notification whose removal ends remote control. It is set only while
     * mediaControl is true.
     */
    private var lastNotification: StatusBarNotification? = null

    override fun onListenerConnected() {
        super.onListenerConnected()
        refreshCastState()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        // Without a connected listener the remote session can no longer be tracked, so the shared
        // state is reset.
        ManageVolumeService.mediaController = null
        ManageVolumeService.mediaControl = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        refreshCastState()

        // remember the remote session app's notification while that session is controlled
        if (ManageVolumeService.mediaControl && sbn?.packageName == ManageVolumeService.mediaController?.packageName) {
            lastNotification = sbn
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        // Keys are compared; with nothing remembered, a null notification also matches.
        if (lastNotification?.key == sbn?.key) {
            ManageVolumeService.mediaController = null
            ManageVolumeService.mediaControl = false
        }
    }

    /**
     * Recomputes the shared cast state from the sessions visible to this listener.
     */
    private fun refreshCastState() {
        val enabledListeners = Settings.Secure.getString(
            this.contentResolver,
            "enabled_notification_listeners"
        )
        // The setting is one string that lists enabled listener components, so contains is a
        // substring check for this package. Querying active sessions with this listener's
        // component is only permitted while the listener is enabled.
        if (enabledListeners.contains(applicationContext.packageName)) {
            //check cast state
            val componentName =
                ComponentName(this, CastNotificationListener::class.java.name)
            val mgr =
                getSystemService(MEDIA_SESSION_SERVICE) as MediaSessionManager

            //set cast state using component name
            var mediaControl = false
            Logger.log("castvolume", "in" + mgr.getActiveSessions(componentName).size)
            // Each remote session overwrites mediaController, so when there are several, the last
            // one in the returned list is kept.
            for (controlItem in mgr.getActiveSessions(componentName)) {
                if (controlItem.playbackInfo!!.playbackType
                    == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE) {
                    mediaControl = true
                    ManageVolumeService.mediaController = controlItem

                    Logger.log(
                        "castvolume",
                        "volume  :  " + controlItem.playbackInfo!!.maxVolume + "  :  " + controlItem.playbackInfo!!.currentVolume
                    )
                }
            }
            // The flag is written once, after the loop, so readers never see a half-finished scan
            // value.
            ManageVolumeService.mediaControl = mediaControl
        }
    }
}
