/*
 * Checks AppPref's two preference files. setValue and getValue use sharedPreferences, while
 * setAppValue and getAppValue use sharedPreferencesApp, and each value reads back with its stored
 * type. Missing keys, removal by null and unsupported types are also covered.
 */
package com.common.module.storage

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class AppPrefTest : AppTestBase() {

    @Test
    fun valuesGoToTheirFileAndReadBackByType() {
        val pref = AppPref.getInstance()
        pref.setValue("s", "a")
        pref.setValue("i", 3)
        pref.setValue("f", 1.5f)
        pref.setValue("l", 7L)
        pref.setAppValue("b", true)
        assertEquals(listOf("a", 3, 1.5f, 7L, true), listOf(pref.getValue<String>("s"), pref.getValue<Int>("i"),
            pref.getValue<Float>("f"), pref.getValue<Long>("l"), pref.getAppValue<Boolean>("b")))
        // Each key exists only in the file it was written to.
        assertFalse(pref.sharedPreferences.contains("b") || pref.sharedPreferencesApp.contains("s"))
        // a missing key: the default given, else 0 or null
        assertEquals(listOf(4, 0, null), listOf(pref.getValue("none", 4), pref.getValue<Int>("none"), pref.getAppValue<String>("none")))

        // Setting null removes the key rather than storing a value.
        pref.setValue("s", null)
        assertFalse(pref.sharedPreferences.contains("s"))
        // A Char is not a supported type and throws.
        assertThrows(UnsupportedOperationException::class.java) { pref.setValue("c", 'c') }
        // Reading the stored Int as String throws instead of converting.
        assertThrows(ClassCastException::class.java) { pref.getValue<String>("i") }
    }
}
