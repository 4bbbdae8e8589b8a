/*
 * Robolectric tests of shared building blocks: the hook order of BaseActivity and closing through
 * AppManager, NumberProgressView counting, debounced clicks from ClickHelper and styling with
 * SpannableTextBuilder. host is only a context for views built without a screen of their own. idle
 * moves the looper's clock forward, so timed code runs without real waiting.
 */
package com.ui.main.base

import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.common.ClickHelper
import com.custom.widget.NumberProgressView
import com.util.span.SpannableTextBuilder
import common.util.tools.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    /**
     * Records the name of each hook as it runs; the platform layout contains text1, which shows
     * that getLayoutId was inflated.
     */
    class HookScreen : BaseActivity() {
        val calls = ArrayList<String>()
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun init(savedInstanceState: Bundle?) { calls += "init(b)" }
        override fun initView(savedInstanceState: Bundle?) { calls += "initView(b)" }
        override fun initViews(savedInstanceState: Bundle?) { calls += "initViews(b)" }
        override fun initView() { calls += "initView()" }
        override fun initViews() { calls += "initViews()" }
        override fun initData(bundle: Bundle?) { calls += "initData(b)" }
        override fun initData() { calls += "initData()" }
        override fun refreshView() { calls += "refreshView()" }
        override fun onCleanNotify() { calls += "onCleanNotify()" }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh host.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun screensRunTheirHooksInOrderAndExitAppFinishesThemAll() {
        val first = Robolectric.buildActivity(HookScreen::class.java).setup().get()
        val second = Robolectric.buildActivity(HookScreen::class.java).setup().get()
        assertEquals(listOf("init(b)", "initView(b)", "initViews(b)", "initView()", "initViews()",
            "initData(b)", "initData()", "refreshView()", "onCleanNotify()"), first.calls)
        assertTrue(first.findViewById<View>(android.R.id.text1) != null)

        AppManager.getInstance().exitApp()
        assertTrue(first.isFinishing && second.isFinishing)
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun numberProgressCountsToItsEndOnceWithThePostfix() {
        val view = NumberProgressView(host)
        var ends = 0
        view.duration = 4000L
        view.setOnEndLisenter { ends++ }
        view.animateFromTo("0", "100")
        // The postfix is set after the animation has started and must still appear in the final
        // text.
        view.setPostfixString("%")
        assertEquals(0, ends)
        idle(4500)
        assertEquals("100%", view.text.toString())
        idle(1000)
        // One more idle second gives no second end call: the listener fires once per run.
        assertEquals(1, ends)

        // A decimal target keeps its single fractional digit: 12.5 is shown as 12.5%, not rounded.
        view.setNumberString("12.5")
        idle(4500)
        assertEquals("12.5%", view.text.toString())
        // Counting down works too: from 270 to 0.
        view.animateFromTo("270", "0")
        idle(4500)
        assertEquals("0%", view.text.toString())
    }

    @Test
    fun debouncedClickIgnoresASecondTapWithin500Ms() {
        val view = View(host)
        var taps = 0
        ClickHelper.bindDebouncedClick(view, object : ClickHelper.OnClickListener {
            override fun onClick() { taps++ }
        })
        view.performClick()
        idle(300)
        view.performClick()
        // The tap at 300 ms falls inside 500 ms of the first, so it is dropped.
        assertEquals(1, taps)
        idle(300)
        // At 600 ms this tap counts, so the window runs from the last accepted tap, not from the
        // dropped one at 300.
        view.performClick()
        assertEquals(2, taps)
    }

    @Test
    fun spannableBuilderStylesTheLastPieceOnly() {
        val textView = TextView(host)
        val builder = SpannableTextBuilder.of(textView)
        builder.append("预计充满需要")
        // A size applies to the piece appended last: 16 covers the six characters 0..6, and size
        // 25 and the colour later cover "4" at 6..7.
        builder.setSize(16)
        builder.append("4")
        builder.setColor(0xFF00D06F.toInt())
        builder.setSize(25)
        builder.build()
        val text = textView.text as Spanned
        val sizes = text.getSpans(0, text.length, AbsoluteSizeSpan::class.java)
        assertEquals(listOf(0 to 6, 6 to 7), sizes.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        assertEquals(6, text.getSpanStart(text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()))
        // Without a clickable span the builder sets no movement method.
        assertNull(textView.movementMethod)

        SpannableTextBuilder.from(textView).append("《隐私政策》").setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {}
        }).create()
        // Adding a ClickableSpan makes create set LinkMovementMethod, which a TextView needs
        // before taps reach the span.
        assertTrue(textView.movementMethod is LinkMovementMethod)
    }
}
