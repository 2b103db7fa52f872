/*
 * Turns incoming Firebase push messages that carry a notification payload into local
 * notifications. onMessageReceived first fills the shared channelId and notificationId fields, and
 * showNotification then reads them, so that order is required. The tap intent opens SplashActivity
 * while BaseApplication reports active, and is an empty Intent otherwise. Nothing is shown when
 * REMOVE_ADS_KEY is true or the title or body is missing.
 */
package com.jalsavan.volumestyle.notification.push.service

import android.content.Intent
import app.core.showNotification as showPushNotification
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalsavan.volumestyle.activities.SplashActivity
import com.jalsavan.volumestyle.application.BaseApplication
import java.util.Date
import java.util.Random

class FCMIntentService : FirebaseMessagingService() {

    private var channelId: String? = null
    private var notificationId: Int = 0

    private fun showNotification(message: RemoteMessage) {
        val notification = message.notification
        if (notification != null) {
            val title = notification.title
            val body = notification.body
            var intent: Intent? = null
            // Stays true if reading the application state throws, so the splash screen is still
            // targeted.
            var isAppActive = true
            try {
                isAppActive = BaseApplication.isActive()
            } catch (e: ExceptionInInitializerError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
            }
            if (isAppActive) {
                intent = Intent(applicationContext, SplashActivity::class.java)
            }
            // Guarantees a non-null intent for showPushNotification.
            intent = intent ?: Intent()

            val removeAdsProPurchased =
                AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
            if (!removeAdsProPurchased && channelId != null && title != null && body != null) {
                showPushNotification(
                    channelId!!,
                    notificationId,
                    title,
                    body,
                    intent
                )
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Built from the package name, so each app build posts to its own push channel.
        channelId = packageName + "PUSH"
        val now = Date()
        try {
            // This uses the same seconds-based formula as createUniqueId, so messages arriving in
            // the same second share an id.
            notificationId = (now.time / 1000L % Integer.MAX_VALUE)
                .toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            notificationId = Random()
                .nextInt(8999) + 10
        }
        showNotification(message)
    }

    /**
     * Only delegates to the superclass, so the new token is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
