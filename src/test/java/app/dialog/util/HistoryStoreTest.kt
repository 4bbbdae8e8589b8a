/*
 * Checks the basic and science history stores under Robolectric; both are reached through their
 * instance fields.
 */
package app.dialog.util

import app.dialog.HistoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryStoreTest {

    @Test
    fun storeKeepsOneEntryPerIdNewestLastAndEmptiesPerMode() {
        val basic = BasicHistoryManager.instance
        basic.addEntry(HistoryItem(1, "1+1", "2"))
        basic.addEntry(HistoryItem(2, "2+2", "4"))
        // Adding id 1 again replaces the old entry and moves it to the end, so the order becomes
        // 2, 1 and id 1 now holds "3".
        basic.addEntry(HistoryItem(1, "1+2", "3"))
        // A science entry with the same id 1 goes to its own store and leaves the basic list
        // untouched.
        ScienceHistoryManager.instance.addEntry(HistoryItem(1, "lg(10)", "1"))
        assertEquals(listOf(2, 1), basic.getHistoryList().map { it.itemId })
        // getEntryById takes the id as a string.
        assertEquals("3", basic.getEntryById("1")!!.result)
        // The test expects removal to match on the id alone, since HistoryItem(2) carries nothing
        // else.
        assertTrue(basic.removeEntry(HistoryItem(2)))
        assertTrue(basic.removeEntry(HistoryItem(1)))
        assertTrue(basic.getHistoryList().isEmpty())
        assertEquals("1", ScienceHistoryManager.instance.getHistoryList().single().result)
        ScienceHistoryManager.instance.clearHistory()
        assertTrue(ScienceHistoryManager.instance.getHistoryList().isEmpty())
    }
}
