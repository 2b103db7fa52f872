/*
 * Checks when an incoming push message becomes a notification. A message without a notification
 * payload posts nothing, and neither does any message for an ad-free user. Otherwise exactly one
 * notification is posted on the package-named push channel, titled from the payload and opening
 * SplashActivity.
 */
package com.jalsavan.volumestyle.notification.push.service

import android.app.Notification
import android.app.NotificationManager
import com.common.module.storage.AppPref
import com.google.firebase.messaging.RemoteMessage
import com.jalsavan.volumestyle.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class FCMIntentServiceTest : AppTestBase() {

    @Test
    fun pushMessageIsPostedUnlessAdFreeOrWithoutPayload() {
        val service = Robolectric.buildService(FCMIntentService::class.java).create().get()
        val posted = shadowOf(service.getSystemService(NotificationManager::class.java))
        val message = RemoteMessage(RemoteMessage.Notification("Hi", "News"))
        // Sent before the ad-free flag is set, so this call tests the missing-payload case on its
        // own.
        service.onMessageReceived(RemoteMessage(null))
        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
        service.onMessageReceived(message)
        assertEquals(0, posted.allNotifications.size)

        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, false)
        service.onMessageReceived(message)
        // single() throws unless exactly one notification exists, so the two earlier messages must
        // still have posted none.
        val notification = posted.allNotifications.single()
        assertEquals(service.packageName + "PUSH", notification.channelId)
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
