/*
 * Robolectric tests of the app's first screens, driven through real views and clicks. startApp
 * builds the splash screen and returns it with its AgreementDialog, or null when no dialog is
 * showing; main builds MainActivity on its own. Robolectric records a started activity but never
 * launches it, so each test reads the recorded intent and builds the next screen itself. Each
 * helper idles the main looper so that posted work has run before anything is checked.
 */
package com.ui.main

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.agreement.AgreementDialog
import app.util.common.PreferenceUtil
import app.web.WebActivity
import com.gm.clear.daily.R
import com.gm.clear.daily.ui.splash.SplashActivityZs
import com.lorvono.ui.setting.SettingActivity
import com.pelrirel.qqaas.clean.HomeFragment
import com.pelrirel.qqaas.nnmmk.cartoon.CartoonFragment
import com.pelrirel.qqaas.nnmmm.bbnnm.CalcHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {

    /**
     * Runs every task queued on the main looper now, so work posted during setup (dialogs,
     * fragment commits) has happened before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startApp(): Pair<SplashActivityZs, AgreementDialog?> {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        idle()
        // The cast throws if the latest dialog is of another type; takeIf turns a dialog that
        // exists but is no longer showing into null.
        return splash to (ShadowDialog.getLatestDialog() as AgreementDialog?)?.takeIf { it.isShowing }
    }

    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    @Test
    fun firstStartAsksForConsentAndTheNextStartSkipsIt() {
        val (splash, dialog) = startApp()
        dialog!!
        assertEquals("欢迎使用" + splash.getString(R.string.app_name), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        val terms = dialog.findViewById<TextView>(R.id.tv_agreement).text.toString()
        assertTrue(terms.contains("《隐私政策》") && terms.contains("《用户服务协议》"))
        // A touch far outside the dialog must not dismiss it, so consent can't be skipped that
        // way.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -500f, -500f, 0))
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        // Agreeing is expected to start MainActivity from the splash screen.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
        // MainActivity is built by hand because the recorded start launches nothing; the splash is
        // checked for finishing only after that.
        main()
        assertTrue(splash.isFinishing)

        // Clears the recorded dialogs so the second start can only report a dialog it opened
        // itself.
        ShadowDialog.reset()
        // The consent saved on the first start persists, so the second start should show no dialog
        // and go straight to MainActivity.
        val (again, none) = startApp()
        assertNull(none)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeAndBackCloseTheAppAndTheLinksOpenTheirPages() {
        val (refused, dialog) = startApp()
        dialog!!.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(refused.isFinishing)
        // Refusing must close the splash without starting any screen.
        assertNull(shadowOf(refused).nextStartedActivity)

        val (backed, second) = startApp()
        second!!.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(backed.isFinishing)

        // No start so far has agreed, so this third start shows the dialog again.
        val (reader, third) = startApp()
        val text = third!!.findViewById<TextView>(R.id.tv_agreement)
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        // zip pairs spans and titles in order and stops at the shorter list: the first clickable
        // span should open the privacy page, the second the user agreement.
        for ((span, title) in spans.zip(listOf("隐私协议", "用户协议"))) {
            span.onClick(text)
            val page = shadowOf(reader.application).nextStartedActivity
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertEquals(title, page.getStringExtra(WebActivity.EXTRA_TITLE))
        }
        // Expects the stored flag to be true here, even though the agree button was never pressed
        // in this test.
        assertEquals(true, PreferenceUtil.getBoolean("agreementDialogIsClick", false))
    }

    @Test
    fun theFiveTabsShowTheirPagesAndKeepThem() {
        // The controller is kept so the screen can be recreated later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get().also { idle() }
        // Re-reads from screen.get() each time because recreate replaces the activity; counts only
        // fragments hosted in fragmentContainer.
        fun tabPages() = screen.get().supportFragmentManager.fragments.filter { it.id == R.id.fragmentContainer }
        fun visible() = tabPages().filter { it.isVisible }.map { it.javaClass }
        // At first only the home page exists; single throws if there are zero or several.
        val home = tabPages().single()
        assertTrue(home.isVisible)
        val tabs = listOf(R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_five)
        val pageViews = listOf(R.id.functional_display_title, R.id.tv_write, R.id.tv_voltage, R.id.rl_calculator)
        for ((tab, view) in tabs.zip(pageViews)) {
            main.findViewById<View>(tab).performClick()
            idle()
            // Exactly one tab page may be visible after each switch.
            val shown = tabPages().single { it.isVisible }
            assertTrue(shown.requireView().findViewById<View>(view) != null)
            assertTrue(main.findViewById<View>(tab).isSelected)
        }
        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertTrue(home.isVisible)
        // Returning home keeps the other four pages hidden rather than removing them, so five
        // remain.
        assertEquals(5, tabPages().size)
        // A second click on the already selected tab must not add a page.
        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertTrue(home.isVisible)
        assertEquals(5, tabPages().size)

        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        screen.recreate()
        idle()
        // After recreation the home tab is expected to show, not tab three, which was selected
        // before.
        assertEquals(listOf(HomeFragment::class.java), visible())
        screen.get().findViewById<View>(R.id.ll_two).performClick()
        idle()
        assertEquals(listOf(CartoonFragment::class.java), visible())
        // Still five pages: the restored fragments are reused, not added again.
        assertEquals(5, tabPages().size)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val main = main()
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // A real 2.1 s sleep puts the next press outside the window, so that press counts as a
        // first press again.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // This press comes right after the previous one, inside the window, so the screen
        // finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun tabFiveOpensTheCalculatorAndTheSettings() {
        val main = main()
        main.findViewById<View>(R.id.ll_five).performClick()
        idle()
        main.findViewById<View>(R.id.rl_calculator).performClick()
        val calculator = shadowOf(main).nextStartedActivity
        assertEquals(PlaceholderActivity::class.java.name, calculator.component!!.className)
        // Built from the recorded intent so the screen gets the same extras the tab sent.
        val screen = Robolectric.buildActivity(PlaceholderActivity::class.java, calculator).setup().get()
        assertTrue(screen.findViewById<View>(R.id.fcv_calculator) != null)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fcv_calculator) is CalcHomeFragment)
        main.findViewById<View>(R.id.rl_settings).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
