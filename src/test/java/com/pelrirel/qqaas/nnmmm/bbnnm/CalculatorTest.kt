/*
 * Tests the calculator pages hosted in PlaceholderActivity. The basic and science pages live as
 * child fragments under fcv_calculator. type turns each character into a button id and clicks it
 * on whichever BasicCalcFragment is visible, so the same strings work on both pages. The tests
 * cover results, sound and vibration feedback, the delayed read-aloud, the capital-amount dialog,
 * the history popup and which tab opens next time. Basic and science pages keep separate histories
 * in BasicHistoryManager and ScienceHistoryManager, read directly as shared objects.
 */
package com.pelrirel.qqaas.nnmmm.bbnnm

import android.content.ClipboardManager
import android.media.SoundPool
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.HistoryPopupManager
import app.dialog.util.BasicHistoryManager
import app.dialog.util.ScienceHistoryManager
import app.dialog.util.SoundPlayer
import com.gm.clear.daily.R
import com.ui.main.PlaceholderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {

    private lateinit var screen: ActivityController<PlaceholderActivity>
    private val activity get() = screen.get()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Letters stand for science keys and symbols for operators; characters not listed here, such
     * as digits, are looked up by name.
     */
    private val keys = mapOf(
        '+' to R.id.btn_basic_add, '-' to R.id.btn_basic_sub, '×' to R.id.btn_basic_mul, '÷' to R.id.btn_basic_div,
        '(' to R.id.tv_scale_extend_left, ')' to R.id.tv_scale_extend_right, '=' to R.id.btn_basic_equal,
        '.' to R.id.btn_basic_dot, '%' to R.id.btn_basic_percent, 'C' to R.id.btn_basic_clear, '<' to R.id.btn_basic_delete,
        's' to R.id.calc_btn_sin, 'c' to R.id.calc_btn_cos, 't' to R.id.calc_btn_tan, 'k' to R.id.calc_btn_cot,
        'l' to R.id.calc_btn_lg, 'r' to R.id.calc_btn_prescribe, '^' to R.id.calc_btn_power, '$' to R.id.calc_btn_capital
    )

    private fun open(science: Boolean = false) {
        screen = Robolectric.buildActivity(PlaceholderActivity::class.java).setup()
        looper.idle()
        // Switching to science goes through the tab click, the same way a user would.
        if (science) click(activity.findViewById(R.id.tv_science))
    }

    private fun pages() = activity.supportFragmentManager.findFragmentById(R.id.fcv_calculator)!!.childFragmentManager.fragments

    /**
     * ScienceCalcFragmentZs passes this check too, so the visible page is found on either tab.
     */
    private fun calc() = pages().first { it is BasicCalcFragment && !it.isHidden }

    private fun click(v: View) = v.performClick().also { looper.idle() }

    private fun type(s: String) = s.forEach { c ->
        val id = keys[c] ?: R.id::class.java.getField("btn_basic_$c").getInt(null)
        click(calc().requireView().findViewById(id))
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun screen() = text(calc().requireView(), R.id.tv_result)

    @Test
    fun basicKeysCalculatePlayReadAloudAndStore() {
        open()
        // Reads the private soundPool of the SoundPlayer object by reflection, so plays can be
        // checked on its shadow.
        val pool = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundPlayer) as SoundPool
        shadowOf(pool).clearPlayed()
        type("12+3×4=")
        // 12+3×4 gives 24, so multiplication binds before addition.
        assertEquals("24", screen())
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.scale_fh_add))
        // The fourth entry of the last vibration pattern is expected to be 100 ms.
        assertEquals(100L, shadowOf(activity.getSystemService(Vibrator::class.java)).pattern[3])
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.scale_n_ms))
        // The read-aloud sound has not played yet and only plays after two seconds of clock time
        // pass.
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.scale_n_ms)) // 贰拾肆
        type("(1+2)×50%=")
        // 50% counts as 0.5, so 3 × 0.5 gives 1.5.
        assertEquals("1.5", screen())
        type("78<9")
        // A new number after = starts a fresh expression, and < removes the 8, leaving 79.
        assertEquals("79", text(calc().requireView(), R.id.tv_expression))
        type("C1÷0=")
        assertEquals("错误", screen())
        // Division by zero shows 错误 and adds nothing, so the history holds only the two earlier
        // results.
        assertEquals(listOf("24", "1.5"), BasicHistoryManager.getHistoryList().map { it.result })
    }

    @Test
    fun scienceKeysGiveValuesAndStoreTheirHistory() {
        open(science = true)
        // Function keys open a bracket that ')' closes, and trigonometry works in degrees; lg1000
        // × r16 gives 3 × 4 = 12, so r turns 16 into 4.
        val sums = mapOf("s30)+c60)=" to "1", "t45)+k45)=" to "2", "l1000)×r16)=" to "12", "2^(1+2)=" to "8", "s90)^2=" to "1")
        for ((input, value) in sums) {
            type(input)
            // The input string is passed as the failure message, so a failing case names itself.
            assertEquals(input, value, screen())
        }
        assertEquals(sums.values.toList(), ScienceHistoryManager.getHistoryList().map { it.result })
        // Science results go only to the science history.
        assertTrue(BasicHistoryManager.getHistoryList().isEmpty())
    }

    @Test
    fun capitalShowsTheAmountCopiesAndCloses() {
        open(science = true)
        // Digits past the second decimal are dropped, not rounded: 3.149 reads as 3.14, and 0.004
        // becomes zero.
        val amounts = mapOf("12" to "壹拾贰元整", "3.149" to "叁元壹角肆分", "0" to "零元整", "0.004" to "零元整", "123456" to "壹拾贰万叁仟肆佰伍拾陆元整")
        for ((input, amount) in amounts) {
            // C clears first, so each amount is typed alone before $ opens the dialog.
            type("C$input$")
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(amount, dialog.findViewById<TextView>(R.id.tv_result).text.toString())
            // Only the first amount is copied and the rest are cancelled, so the clipboard still
            // holds the text for 12.
            click(dialog.findViewById(if (input == "12") R.id.tv_copy else R.id.tv_cancel))
            assertFalse(dialog.isShowing)
        }
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("壹拾贰元整", clip.getItemAt(0).text)
    }

    @Test
    fun historyPopupListsEditsAndDeletes() {
        open()
        type("1+1=2+2=3+3=")
        click(calc().requireView().findViewById(R.id.tv_history))
        val popup = HistoryPopupManager.getPopup()!!
        val v = popup.popupView
        val rv = v.findViewById<RecyclerView>(R.id.rv)
        // The popup lists the newest sum first, while the history list keeps the oldest first.
        assertEquals("3+3", text(rv.getChildAt(0), R.id.tv_expression))
        click(v.findViewById(R.id.tv_edit))
        assertEquals("删除", text(v, R.id.tv_action))
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById<View>(R.id.cb_select).visibility)
        // Edit mode shows checkboxes and turns the action into 删除; deleting goes through a confirm
        // dialog.
        click(rv.getChildAt(0).findViewById(R.id.cb_select))
        assertEquals("已选择1项", text(v, R.id.tv_selected_count))
        click(v.findViewById(R.id.tv_action))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertEquals(listOf("1+1", "2+2"), BasicHistoryManager.getHistoryList().map { it.expression })
        // The adapter drops the deleted row together with the stored entry.
        assertEquals(2, rv.adapter!!.itemCount)
        click(v.findViewById(R.id.checkbox_all))
        assertEquals("已选择2项", text(v, R.id.tv_selected_count))
        click(v.findViewById(R.id.tv_action))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertTrue(BasicHistoryManager.getHistoryList().isEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
        // Once the list is empty, edit is disabled and the action button just closes the popup.
        assertFalse(v.findViewById<View>(R.id.tv_edit).isEnabled)
        click(v.findViewById(R.id.tv_action))
        assertFalse(popup.isShowing)
    }

    @Test
    fun tabsSwitchAndTheLastOneOpensNextTime() {
        open()
        assertTrue(calc() !is ScienceCalcFragmentZs)
        click(activity.findViewById(R.id.tv_science))
        assertTrue(calc() is ScienceCalcFragmentZs && activity.findViewById<View>(R.id.tv_science).isSelected)
        screen.recreate()
        looper.idle()
        // After recreate the science page is restored and shown, with two pages in total, and
        // still works.
        assertEquals(2, pages().size)
        type("s30)=")
        assertEquals("0.5", screen())
        // open builds a new activity, which opens on the last tab chosen, whether science or
        // basic.
        open()
        assertTrue(calc() is ScienceCalcFragmentZs)
        click(activity.findViewById(R.id.tv_basic))
        assertTrue(calc() !is ScienceCalcFragmentZs && activity.findViewById<View>(R.id.tv_basic).isSelected)
        open()
        assertTrue(calc() !is ScienceCalcFragmentZs)
    }
}
