/*
 * Checks the hand-written TableSliderDaoImpl against a fresh database in each test; AppTestBase
 * provides it by closing and dropping the AppDatabase singleton. Reads of a missing row give 0, an
 * empty list or null, and writes to a missing id change nothing. Every write reads back.
 */
package slider.dao

import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import model.TableSliderLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class TableSliderDaoTest : AppTestBase() {
    private val dao get() = AppDatabase.getInstanceOfDb(RuntimeEnvironment.getApplication()).styleDao()

    /**
     * Default and edited values start equal, so a later edit shows as a difference between them.
     */
    private fun row(values: String, selected: Boolean) = TableSliderLayout().apply {
        defaultValues = values
        editedValues = values
        isSelected = selected
        sliderType = "normal"
    }

    @Test
    fun callsAnswerNothingWhenNoRowMatches() {
        val dao = dao
        assertEquals(0, dao.findIdById(1))
        assertTrue(dao.findById(1).isEmpty())
        assertTrue(dao.getAll().isEmpty())
        assertEquals(0, dao.getSelectedId())
        assertNull(dao.getSelectedEditedValues())

        // The first insert into the empty table gets id 1. The updates below name id 9, which does
        // not exist, so the row stays as inserted and update does not add a row.
        dao.insert(row("a", false))
        dao.updateEditedValues("x", 9)
        dao.updateEditedAndSelection("x", 9, 1)
        dao.update(row("x", true).apply { id = 9 })
        dao.clearSelection()
        assertEquals(listOf(1), dao.getAll().map { it.id })
        assertEquals("a", dao.findById(1)[0].editedValues)
        assertEquals(0, dao.getSelectedId())
        assertNull(dao.getSelectedEditedValues())
    }

    @Test
    fun writesAreReadBack() {
        val dao = dao
        dao.insert(row("a", true))
        dao.insert(row("b", false))
        assertEquals(2, dao.findIdById(2))
        assertEquals(listOf(1, 2), dao.getAll().map { it.id })
        assertEquals(1, dao.getSelectedId())
        assertEquals("a", dao.getSelectedEditedValues())

        dao.updateEditedValues("b2", 2)
        assertEquals("b", dao.findById(2)[0].defaultValues)
        assertEquals("b2", dao.findById(2)[0].editedValues)

        dao.clearSelection()
        assertEquals(0, dao.getSelectedId())
        // Sets row 2's edited values and selects it, with 1 as the selection argument, after
        // clearSelection left no row selected.
        dao.updateEditedAndSelection("b3", 2, 1)
        assertEquals(2, dao.getSelectedId())
        assertEquals("b3", dao.getSelectedEditedValues())

        // update rewrites every column of row 1, selection included, and leaves row 2 selected.
        dao.update(row("c", false).apply { id = 1; sliderType = "animated" })
        val first = dao.findById(1)[0]
        assertEquals(listOf("c", "c", "animated"), listOf(first.defaultValues, first.editedValues, first.sliderType))
        assertFalse(first.isSelected)
        assertTrue(dao.findById(2)[0].isSelected)
    }
}
