/*
 * Posts a notification from a background worker unless the stored REMOVE_ADS_KEY flag is true.
 * doWork builds the channel id, a splash intent and the title and text from string resources. It
 * then reads the flag from AppPref's shared preferences and posts the notification with an id from
 * BaseApplication.createUniqueId.
 */
package com.jalsavan.volumestyle.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.createSplashIntent
import app.core.showNotification
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.application.BaseApplication
import kotlin.reflect.KClass

class NotificationWorkManager(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // The channel id is the package name with a fixed suffix, for example "com.example.app"
        // becomes "com.example.appANDROID".
        val channelId = appContext.packageName + "ANDROID"
        val splashIntent = appContext.createSplashIntent()
        val title = appContext.resources.getString(R.string.app_name)
        val msg = appContext.resources.getString(R.string.notification_description)
        val sharedPreferences = AppPref.getInstance().sharedPreferences
        val defaultValue = false
        // valueType is fixed to Boolean::class, so the when below always takes the getBoolean
        // branch, and a missing key reads as false.
        val valueType: KClass<*> = Boolean::class
        // Reads the stored flag with the accessor that matches the requested type
        val result: Boolean = when (valueType) {
            String::class -> sharedPreferences.getString("REMOVE_ADS_KEY", defaultValue as? String) as Boolean
            Int::class -> sharedPreferences.getInt("REMOVE_ADS_KEY", defaultValue as? Int ?: 0) as Boolean
            Boolean::class -> sharedPreferences.getBoolean("REMOVE_ADS_KEY", defaultValue)
            Float::class -> sharedPreferences.getFloat("REMOVE_ADS_KEY", defaultValue as? Float ?: 0f) as Boolean
            Long::class -> sharedPreferences.getLong("REMOVE_ADS_KEY", defaultValue as? Long ?: 0L) as Boolean
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        // The notification is posted only when the flag is false, which includes the case where it
        // was never stored.
        if (!result) {
            appContext.showNotification(
                channelId, (applicationContext as BaseApplication).createUniqueId(),
                title, msg, splashIntent
            )
        }

        // Success is returned whether or not a notification was posted, so WorkManager does not
        // retry this run.
        return Result.success()
    }
}
