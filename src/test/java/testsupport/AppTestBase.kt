package testsupport

import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor

/**
 * Robolectric makes a new Application for every test, but the app's singletons live on in the
 * shared class loader: point them at this test's application. Robolectric does not start the
 * manifest's androidx.startup provider, so WorkManager is set up here, as work-testing would do it
 * (synchronous executors, in-memory database). AppCompat keeps every activity that is still alive
 * to recreate it when the night mode changes: those of earlier tests are forgotten.
 */
abstract class AppTestBase {
    protected lateinit var workManager: WorkManagerImpl

    @Before
    fun resetSingletons() {
        forgetActivities()
        val app = RuntimeEnvironment.getApplication()
        AppPref::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, AppPref(app))
        AppDatabase::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        val direct = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        workManager = WorkManagerImpl(app, config, WorkManagerTaskExecutor(direct), true)
        WorkManagerImpl.setDelegate(workManager)
    }

    @After
    fun resetWorkManager() {
        WorkManagerImpl.setDelegate(null)
        forgetActivities()
    }

    private fun forgetActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
}
