/*
 * A worker that schedules NotificationWorkManager as unique periodic work. The work repeats every
 * 12 hours and runs only while a network connection is available.
 */
package com.jalsavan.volumestyle.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // The CONNECTED requirement delays each periodic run until some network is available.
        val constraint = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val notificationWorkRequest = PeriodicWorkRequest.Builder(
            NotificationWorkManager::class.java,
            12,
            TimeUnit.HOURS
        ).addTag(NotificationWorkManager::class.java.name)
            .setConstraints(constraint)
            .build()
        // The unique name is the worker class name, and the policy is KEEP, so running this
        // starter again leaves an existing schedule and its period unchanged.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            notificationWorkRequest
        )

        return Result.success()
    }
}
