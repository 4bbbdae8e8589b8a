/*
 * Checks DiaryRepository's save and delete: saving an id already present must overwrite that entry
 * where it stands, and delete must match by id alone, ignoring an unknown id. The test expects the
 * repository to start empty and removes everything it adds.
 */
package app.diary.core.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiaryRepositoryTest {

    /**
     * Renders entries as id:title:date with dashed date parts; an entry without a date fails
     * through date!!.
     */
    private fun titles() = DiaryRepository.getAll().map { "${it.id}:${it.title}:${it.date!!.joinToString("-")}" }

    @Test
    fun saveReplacesTheSameIdInPlaceAndDeleteGoesByIdAlone() {
        assertEquals(emptyList<String>(), titles())
        for (id in 1..3) DiaryRepository.save(DiaryBean(id, intArrayOf(2026, 1, id), "t$id"))
        DiaryRepository.save(DiaryBean(2, intArrayOf(2026, 2, 9), "new"))
        assertEquals(listOf("1:t1:2026-1-1", "2:new:2026-2-9", "3:t3:2026-1-3"), titles())
        DiaryRepository.delete(DiaryBean(2))
        DiaryRepository.delete(DiaryBean(7))
        assertEquals(listOf("1:t1:2026-1-1", "3:t3:2026-1-3"), titles())
        DiaryRepository.delete(DiaryBean(1))
        DiaryRepository.delete(DiaryBean(3))
        assertEquals(emptyList<String>(), titles())
    }
}
