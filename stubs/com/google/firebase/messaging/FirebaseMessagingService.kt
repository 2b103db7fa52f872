// Stand-in for the Firebase Cloud Messaging client's service: not served here. Nothing arrives from a
// network; a message reaches onMessageReceived only when code calls it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
