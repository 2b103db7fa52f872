package com.jalsavan.volumestyle.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.common.module.storage.AppPref

const val accessibilityRequestCode = 101
const val listenerRequestCode = 102
const val dndRequestCode = 103

/**
 * Once the panel is enabled, asks for Do Not Disturb access if it is missing; the result comes
 * back to the activity's onActivityResult under dndRequestCode.
 */
fun requestDndAccessFlow(activity: Activity) {
    val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (AppPref.getInstance().sharedPreferences.getBoolean(AppPref.IS_ENABLE, false) &&
        !notificationManager.isNotificationPolicyAccessGranted
    ) {
        activity.startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), dndRequestCode)
    }
}
