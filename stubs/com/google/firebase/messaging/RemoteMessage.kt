// Stand-in for the Firebase Cloud Messaging message: not served here. Holds an optional notification
// with its title and body.
package com.google.firebase.messaging

class RemoteMessage(val notification: Notification?) {

    class Notification(val title: String?, val body: String?)
}
