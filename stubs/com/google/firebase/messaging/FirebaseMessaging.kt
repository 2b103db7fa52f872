// Stand-in for the Firebase Cloud Messaging client: not served here. Keeps a token made on this device
// (no network) until deleteToken() clears it.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging private constructor() {

    var token: String? = UUID.randomUUID().toString()
        private set

    fun deleteToken() {
        token = null
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
