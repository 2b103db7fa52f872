package testsupport

import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric makes a new Application for every test, but the app's singletons live on in the
 * shared class loader: point them at this test's application.
 */
abstract class AppTestBase {
    @Before
    fun resetSingletons() {
        val app = RuntimeEnvironment.getApplication()
        AppPref::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, AppPref(app))
        AppDatabase::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
    }
}
