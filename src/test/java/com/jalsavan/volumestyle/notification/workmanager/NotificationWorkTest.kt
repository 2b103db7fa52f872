/*
 * Follows the reminder chain from end to end. MainActivity schedules a tagged
 * NotificationWorkStart job, and that job enqueues a unique twelve-hourly NotificationWorkManager
 * reminder that a second run keeps. The reminder posts the app-name notification unless ads are
 * removed. Workers are built by hand and run through doWork, not scheduled by WorkManager.
 */
package com.jalsavan.volumestyle.notification.workmanager

import android.app.*
import androidx.work.*
import androidx.work.ListenableWorker.Result
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.core.minutesUntilNextWindow
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.activities.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.AppTestBase
import java.util.UUID
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class NotificationWorkTest : AppTestBase() {
    // Runs each task on the calling thread, so anything a worker hands to its executors is done
    // before doWork returns.
    private val direct = Executor { it.run() }
    private val app = RuntimeEnvironment.getApplication()
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    // Parameters for a worker built outside WorkManager; the two updater lambdas throw
    // NotImplementedError if called, which would fail the test.
    private fun params() = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct,
        WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> TODO() }, { _, _, _ -> TODO() })

    @Test
    fun mainActivitySchedulesTheTwiceDailyReminderUnlessAdFree() {
        val specs = workManager.workDatabase.workSpecDao()
        // Read before the activity schedules the job. Time only moves on, so the job's delay must
        // fall between a later reading and this one, for example 119 to 120 minutes.
        val latest = minutesUntilNextWindow()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val start = specs.getWorkSpec(workManager.getWorkInfosByTag(NotificationWorkStart::class.java.name).get().single().id.toString())!!
        assertTrue(TimeUnit.MILLISECONDS.toMinutes(start.initialDelay) in minutesUntilNextWindow()..latest)

        fun reminderId() = workManager.getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get().single().id.toString()
        assertEquals(Result.success(), NotificationWorkStart(app, params()).doWork())
        val reminder = specs.getWorkSpec(reminderId())!!
        NotificationWorkStart(app, params()).doWork() // KEEP: the scheduled reminder stays
        assertEquals(reminder.id, reminderId())
        // Twelve hours gives the twice-daily interval.
        assertEquals(TimeUnit.HOURS.toMillis(12), reminder.intervalDuration)
        assertEquals(NetworkType.CONNECTED, reminder.constraints.requiredNetworkType)

        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
        assertEquals(Result.success(), NotificationWorkManager(app, params()).doWork())
        assertTrue(posted.isEmpty())
        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, false)
        assertEquals(Result.success(), NotificationWorkManager(app, params()).doWork())
        val extras = posted.single().extras
        assertEquals(app.getString(R.string.app_name), extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.notification_description), extras.getString(Notification.EXTRA_TEXT))
    }
}
