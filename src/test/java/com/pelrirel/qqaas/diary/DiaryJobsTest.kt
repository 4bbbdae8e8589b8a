/*
 * Drives the diary list fragment and the detail activity it launches through real taps, then
 * checks list rows, toasts, choice dialogs and DiaryRepository. Each test hosts a DiscoverFragment
 * in a bare AppCompatActivity and may seed the repository with stored. It opens the detail page by
 * building DiaryDetailActivity from the intent the host recorded as started. Helpers idle the main
 * looper after clicks, so dialogs and list refreshes land before the assertions. showList must run
 * before open or rows, because both read the fragment's view.
 */
package com.pelrirel.qqaas.diary

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.diary.core.data.DiaryBean
import app.diary.core.data.DiaryRepository
import app.diary.core.data.WeatherBean
import app.util.common.PreferenceUtil
import com.gm.clear.daily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DiaryJobsTest {

    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val list = DiscoverFragment()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Saves a diary dated 2026-3-8 with rain weather and no other choices, then also writes the id
     * under the "diary_id" preference, so the preference matches the seeded rows.
     */
    private fun stored(id: Int, title: String) = DiaryRepository.save(
        DiaryBean(id, intArrayOf(2026, 3, 8), title, "内容$id", WeatherBean(R.drawable.ic_weather_rain, "下雨"))
    ).also { PreferenceUtil.put("diary_id", id) }

    private fun showList() = host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

    private val rv get() = list.requireView().findViewById<RecyclerView>(R.id.rv_diary)

    private fun rows(): List<String> {
        idle()
        // Idles first so pending list updates are bound, then reads the title of each attached
        // child in display order.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_item_title).text.toString() }
    }

    /** Taps 写日记 (or row [row]) and opens the page it starts. */
    private fun open(row: Int = -1): DiaryDetailActivity {
        rows()
        (if (row < 0) list.requireView().findViewById(R.id.tv_write) else rv.getChildAt(row)).performClick()
        // The click only records an intent on the shadow host, so the page is built from that
        // intent and gets its extras; nextStartedActivity consumes it, so each call takes the
        // newest start.
        return Robolectric.buildActivity(DiaryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun DiaryDetailActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun DiaryDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun DiaryDetailActivity.type(title: String, content: String) {
        findViewById<EditText>(R.id.et_title).setText(title)
        findViewById<EditText>(R.id.et_content).setText(content)
    }

    private fun pick(name: String) {
        // Reads the choices of whichever dialog opened last and clicks the one whose text equals
        // name; first throws if none matches.
        val choices = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_choices)
        (0 until choices.childCount).map { choices.getChildAt(it) as TextView }.first { it.text == name }.performClick()
        idle()
    }

    @Test
    fun listShowsStoredNewestFirstAndWriteOpensTodaysPage() {
        stored(1, "旧的")
        stored(2, "新的")
        showList()
        // Id 2 was saved after id 1 and is listed on top.
        assertEquals(listOf("新的", "旧的"), rows())
        val page = open()
        val today = Calendar.getInstance()
        assertEquals("日记详情页", page.text(R.id.tv_title))
        // Calendar.MONTH counts from zero, hence the plus one: March gives 3月.
        assertEquals("${today.get(Calendar.MONTH) + 1}月${today.get(Calendar.DAY_OF_MONTH)}日", page.text(R.id.tv_date))
    }

    @Test
    fun newDiaryIsCheckedChosenSavedAndListed() {
        showList()
        val page = open()
        // Saving is blocked twice, first on the empty title and then on the empty content, each
        // with its own toast.
        page.tap(R.id.iv_save)
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        page.type("春游", "")
        page.tap(R.id.iv_save)
        assertEquals("请编辑日记内容", ShadowToast.getTextOfLatestToast())
        page.tap(R.id.ll_select_weather)
        pick("晴天")
        page.tap(R.id.ll_select_feel)
        pick("幸福")
        page.tap(R.id.ll_img)
        pick("蓝色")
        assertEquals("晴天", page.text(R.id.tv_add_weather))
        assertEquals("幸福", page.text(R.id.tv_add_feel))
        // Choosing an icon makes iv_select visible, while weather and feel show their names.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_select).visibility)
        page.type("春游", "去公园")
        page.tap(R.id.iv_save)
        assertTrue(page.isFinishing)
        val saved = DiaryRepository.getAll().single()
        // The repository was empty, so the first new diary gets id 1, and the colour choice 蓝色 is
        // stored as ic_icon2.
        assertEquals(listOf(1, "去公园", "晴天", "幸福", R.drawable.ic_icon2),
            listOf(saved.id, saved.content, saved.weather!!.name, saved.feel!!.name, saved.icon!!.resId))
        assertEquals(listOf("春游"), rows())
    }

    @Test
    fun storedDiaryOpensReadOnlyThenEditsAndDeletes() {
        stored(1, "旧的")
        stored(2, "新的")
        showList()
        // Rows are newest first, so row 1 is the older diary with id 1; a stored diary opens with
        // its fields disabled.
        var page = open(1)
        assertEquals(listOf("旧的", "内容1", "下雨", "幸福"),
            listOf(R.id.et_title, R.id.et_content, R.id.tv_add_weather, R.id.tv_add_feel).map { page.text(it) })
        assertFalse(page.findViewById<View>(R.id.et_title).isEnabled)
        // On a stored diary iv_save does not save but opens a choice dialog with 编辑 and 删除.
        page.tap(R.id.iv_save)
        pick("编辑")
        assertTrue(page.findViewById<View>(R.id.et_title).isEnabled)
        page.type("改过的", "内容1")
        page.tap(R.id.iv_save)
        // Editing keeps id 1, so the repository still holds two diaries and the edited row stays
        // below 新的.
        assertEquals(listOf(1 to "改过的", 2 to "新的"), DiaryRepository.getAll().map { it.id to it.title })
        assertEquals(listOf("新的", "改过的"), rows())
        page = open(0)
        page.tap(R.id.iv_save)
        pick("删除")
        assertTrue(page.isFinishing)
        // Row 0 is id 2, so deleting it leaves only the edited diary.
        assertEquals(listOf("改过的"), rows())
        assertEquals(listOf(1), DiaryRepository.getAll().map { it.id })
    }

    @Test
    fun backAsksOnlyWhenTitleAndContentAreWritten() {
        showList()
        var page = open()
        page.type("标题", "")
        // With only a title written, back closes the page without asking.
        page.tap(R.id.iv_back)
        assertTrue(page.isFinishing)
        page = open()
        page.type("标题", "内容")
        // With both title and content written, the back key opens a dialog instead of finishing,
        // and 退出 then closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(page.isFinishing)
        pick("退出")
        assertTrue(page.isFinishing)
    }

    @Test
    fun exitRuleAsksOnlyWhileEditingAndCancelStays() {
        stored(1, "旧的")
        showList()
        var page = open(0)
        // A stored diary that is only being read closes on back without a dialog.
        page.tap(R.id.iv_back)
        assertTrue(page.isFinishing)
        page = open(0)
        page.tap(R.id.iv_save)
        pick("编辑")
        page.tap(R.id.iv_back)
        // Once in edit mode, back asks; 取消 keeps the page open and leaves the stored title
        // unchanged.
        pick("取消")
        assertFalse(page.isFinishing)
        assertEquals("旧的", DiaryRepository.getAll().single().title)
    }

    @Test
    fun newIdsCountOnFromTheLastNewOneAndRestartWhenEmpty() {
        showList()
        fun write(title: String) = open().apply { type(title, "内容"); tap(R.id.iv_save) }
        write("一")
        write("二")
        write("三")
        // Rows read 三, 二, 一, so row 2 is the first diary with id 1; saving it again after 编辑 does
        // not use up an id, and 四 still gets 4.
        val first = open(2)
        first.tap(R.id.iv_save)
        pick("编辑")
        first.tap(R.id.iv_save)
        write("四")
        assertEquals(listOf(1, 2, 3, 4), DiaryRepository.getAll().map { it.id })
        // Each round deletes whatever row is on top; once the repository is empty, the next new
        // diary starts again at id 1.
        repeat(4) { open(0).apply { tap(R.id.iv_save); pick("删除") } }
        write("五")
        assertEquals(listOf(1 to "五"), DiaryRepository.getAll().map { it.id to it.title })
    }
}
