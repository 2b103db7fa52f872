/*
 * Checks how MainActivity seeds the style table. The first launch creates ids 1 to 8 and selects
 * style 1. A second launch must add no rows and must keep a user's edits. It must also rebuild a
 * row whose JSON lacks the seek-bar background key, giving it matching defaultValues and
 * editedValues that contain that key.
 */
package com.jalsavan.volumestyle.activities

import app.core.AppConfig
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class MainActivityStylesTest : AppTestBase() {

    @Test
    fun seedsTheEightStylesOnceAndRebuildsRowsWithoutTheSeekBarBackground() {
        val dao = AppDatabase.getInstanceOfDb(RuntimeEnvironment.getApplication()).styleDao()
        // close() destroys the activity, so the next buildActivity runs the seeding logic again on
        // a fresh screen.
        Robolectric.buildActivity(MainActivity::class.java).setup().close()
        assertEquals((1..8).toList(), dao.getAll().map { it.id })
        assertEquals(1, dao.getSelectedId())

        // style 2 is edited by the user; style 5 comes from a version without the key
        dao.updateEditedValues("{\"${AppConfig.seekBarBgKey}\":0}", 2)
        // An empty JSON object has no seek-bar background key, so style 5 is the row that must be
        // rebuilt.
        dao.update(dao.findById(5)[0].apply { defaultValues = "{}"; editedValues = "{}" })
        Robolectric.buildActivity(MainActivity::class.java).setup().close()

        assertEquals(8, dao.getAll().size)
        // Style 2's edits already contain the key, so they must survive unchanged, character for
        // character.
        assertEquals("{\"${AppConfig.seekBarBgKey}\":0}", dao.findById(2)[0].editedValues)
        val rebuilt = dao.findById(5)[0]
        assertEquals(rebuilt.defaultValues, rebuilt.editedValues)
        assertTrue(JSONObject(rebuilt.defaultValues).has(AppConfig.seekBarBgKey))
    }
}
