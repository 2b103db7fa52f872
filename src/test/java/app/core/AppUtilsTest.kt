/*
 * Robolectric tests of top-level helpers. They cover deleting the messaging token only once the
 * ad-free flag is set, and replacing, reading and deleting a cache file. They also cover parsing a
 * colour triple, minutes until the next daily window, store-installer detection and
 * accessibility-service detection. Each test sets its own state (a preference, the default time
 * zone, the install source or a secure setting) and then checks the helper's result.
 */
package app.core

import android.provider.Settings
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessaging
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.AppTestBase
import java.util.*

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tokenIsDeletedOnlyWhenAdFree() {
        deleteTokenIfAdsRemoved()
        assertNotNull(FirebaseMessaging.getInstance().token)
        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
        deleteTokenIfAdsRemoved()
        assertNull(FirebaseMessaging.getInstance().token)
    }

    @Test
    fun cacheFileWritesReadsAndDeletes() {
        // With nothing written yet, readCacheFile gives an empty string.
        assertEquals("", app.readCacheFile())
        app.writeCacheFile("longer")
        // A shorter value is written after a longer one, so a file that was written over in place
        // would read back as "{}nger" instead of "{}".
        app.writeCacheFile("{}")
        assertEquals("{}", app.readCacheFile())
        app.deleteCacheFile()
        assertEquals("", app.readCacheFile())
    }

    @Test
    fun parseColorTripleCases() {
        assertArrayEquals(intArrayOf(5, 10, 20), parseColorTriple("5&&10&&20"))
        // A missing third part falls back to the second value: 5, 10, 10.
        assertArrayEquals(intArrayOf(5, 10, 10), parseColorTriple("5&&10&&"))
        // A non-number second part makes all three take the first value: 5, 5, 5.
        assertArrayEquals(intArrayOf(5, 5, 5), parseColorTriple("5&&x&&1"))
        // A negative first value, like an empty input, gives -1 for all three.
        assertArrayEquals(intArrayOf(-1, -1, -1), parseColorTriple("-1&&10&&20"))
        assertArrayEquals(intArrayOf(-1, -1, -1), parseColorTriple(""))
        // A non-number first part is not caught and throws.
        assertThrows(NumberFormatException::class.java) { parseColorTriple("x&&10&&20") }
    }

    @Test
    fun minutesUntilNextWindowBeforeAndAfterTheHours() {
        val zone = TimeZone.getDefault()
        try { // local 08:00, 10:30, 22:00: 60 minutes to 09:00, 630 to 21:00, 660 to 09:00 next day
            for ((local, minutes) in listOf(480 to 60L, 630 to 630L, 1320 to 660L)) {
                // Current minute of the day in UTC, from 0 to 1439.
                val utc = System.currentTimeMillis() / 60000 % 1440
                // Builds a zone whose offset puts local time at the wanted minute. The extra 2160
                // keeps the remainder non-negative, and subtracting 720 keeps the offset within
                // ±12 hours. For example, local 480 and utc 1000 give (480−1000+2160)%1440−720 =
                // −520 minutes, and 1000−520 = 480.
                TimeZone.setDefault(SimpleTimeZone(((local - utc + 2160) % 1440 - 720).toInt() * 60000, "test"))
                // The range allows one minute less, in case the clock passes a minute boundary
                // between reading it above and this call.
                assertTrue(minutesUntilNextWindow() in minutes - 1..minutes)
            }
        } finally {
            // Restores the real default zone so later tests are not run in the test zone.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun storeInstallersByPrefixButNotSideloads() {
        // Play Store and another store's installer both count as store installs; a null installer,
        // as for a sideload, does not.
        for ((installer, fromStore) in listOf("com.android.vending" to true, "xiaomi.market" to true, null to false)) {
            shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, installer, installer)
            assertEquals(fromStore, app.isInstalledFromStore())
        }
    }

    @Test
    fun serviceEnabledInShortOrFullForm() {
        val service = ManageVolumeService::class.java
        // Unset and another app's service give false. This service counts when written in short
        // form inside a colon-separated list, and also when written with its full class name.
        for ((setting, enabled) in listOf(null to false, "a.b/.C" to false,
                "a.b/.C:${app.packageName}/.volumeservices.ManageVolumeService" to true, "${app.packageName}/${service.name}" to true)) {
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, setting)
            assertEquals(enabled, isServiceEnabled(app, service))
        }
    }
}
