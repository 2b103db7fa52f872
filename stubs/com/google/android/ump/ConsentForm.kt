// Stand-in for the user-messaging consent form: not served here. Shows a plain dialog asking for
// consent with Agree and Decline; onDismissed runs when it closes either way.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog

class ConsentForm private constructor() {

    companion object {
        @JvmStatic
        fun show(activity: Activity, onDismissed: () -> Unit) {
            AlertDialog.Builder(activity)
                .setMessage("This app shows ads. Do you agree to see personalised ads?")
                .setPositiveButton("Agree", null)
                .setNegativeButton("Decline", null)
                .setOnDismissListener { onDismissed() }
                .show()
        }
    }
}
