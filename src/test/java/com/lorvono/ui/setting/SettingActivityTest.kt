/*
 * Exercises SettingActivity under Robolectric with StandInServer started before and stopped after
 * each test. It covers the version label and saved switch, the update check and its dialog, the
 * agreement rows that open WebActivity pages, the about and feedback screens, account cancellation
 * and consent revocation that end the process, and the back arrow. Every tap helper drains the
 * main looper, and next() turns a recorded start into a live activity of the expected class.
 * Server answers come on other threads, so settle() and grace() mix real sleeps with looper
 * idling.
 */
package com.lorvono.ui.setting

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.Process
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.dialog2.CancelAccountDialog
import app.dialog2.RevokeConsentDialog
import app.settings.SettingsManager
import app.util.common.PreferenceUtil
import app.web.WebActivity
import com.gm.clear.daily.R
import common.config.store.PrivacyConsent
import common.widget.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import server.PagesAndFeedback
import server.StandInServer
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Toast text check() expects whenever the update check ends without a dialog.
     */
    private val upToDate = "您已是最新版本"

    @Before
    fun startServer() {
        StandInServer.start()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    /**
     * Each call builds a new activity, so anything a second open() shows must come from storage.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the network run until [done] or 5 s. */
    private fun settle(done: () -> Boolean) {
        // The deadline is wall clock because replies come on real threads, while idle() only runs
        // work already posted to the main looper.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /** Lets late answers arrive. */
    private fun grace() = repeat(15) {
        Thread.sleep(20)
        idle()
    }

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * nextStartedActivity consumes the recorded intent, so each start can be taken once; a
     * different class fails the assertion before anything is built.
     */
    private inline fun <reified T : Activity> Activity.next(): T {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun showsTheVersionAndKeepsTheSwitch() {
        val page = open()
        assertEquals("V 1.0.0", page.findViewById<TextView>(R.id.tv_version).text.toString())
        assertFalse(page.findViewById<View>(R.id.iv_check).isSelected)
        page.tap(R.id.iv_check)
        assertTrue(page.findViewById<View>(R.id.iv_check).isSelected)
        // A second, new page must also show the switch on, proving the tap was stored.
        assertTrue(open().findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun checkUpdateShowsTheNewerVersionOfTheStandIn() {
        val page = open()
        page.tap(R.id.rl_update1)
        settle { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.1.0", dialog.text(R.id.tv_title))
        assertEquals("修复已知问题", dialog.text(R.id.tv_content))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
        dialog.tap(R.id.tv_sure)
        // The confirm button must start an intent whose data is the server's download page and
        // close the dialog.
        assertEquals("http://127.0.0.1:18080/web/download", shadowOf(page).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun agreementRowsOpenTheirPagesOnTheStandIn() {
        val rows = listOf(
            Triple(R.id.rl_invite1, "user_agreement", "用户协议"),
            Triple(R.id.rl_ys, "privacy_agreement", "隐私协议"),
            Triple(R.id.rl_sdk, "sdk_list_agreement", "第三方SDK列表"),
            Triple(R.id.rl_detailed, "detailed_list_agreement", "收集个人信息明示清单")
        )
        val page = open()
        for ((row, key, title) in rows) {
            page.tap(row)
            val web = page.next<WebActivity>()
            assertEquals(title, web.findViewById<TextView>(R.id.tv_title).text.toString())
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("http://127.0.0.1:18080/web/$key", url)
            // Fetches the same URL directly to confirm the server returns a page whose heading
            // equals the row title.
            assertTrue(URL(url).readText().contains("<h1>$title</h1>"))
        }
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val page = open()
        page.tap(R.id.rl_gywm)
        val about = page.next<AboutActivity>()
        assertEquals("每日清理\nV 1.0.0", about.findViewById<TextView>(R.id.tv_about).text.toString())
    }

    @Test
    fun feedbackReachesTheStandInAndStaysWhenItFails() {
        val page = open()
        page.tap(R.id.rl_yjfk)
        val form = page.next<FeedbackActivity>()
        form.findViewById<EditText>(R.id.et_content).setText("清理后还有残留")
        form.tap(R.id.tv_submit)
        settle { form.isFinishing }
        assertTrue(form.isFinishing)
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals("清理后还有残留", PagesAndFeedback.feedback.last())

        // With the server down the second submit cannot succeed, so the form must stay open and
        // keep its text.
        StandInServer.stop()
        page.tap(R.id.rl_yjfk)
        val again = page.next<FeedbackActivity>()
        again.findViewById<EditText>(R.id.et_content).setText("第二条")
        again.tap(R.id.tv_submit)
        grace()
        assertFalse(again.isFinishing)
        assertEquals("第二条", again.findViewById<EditText>(R.id.et_content).text.toString())
    }

    /** Both ways out end the same: after 3 s the switch and consent are reset and all is closed. */
    private fun assertExitsAfter3s(page: SettingActivity, toast: String) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // The clock moves in two steps to pin the delay: still open at 2.9 s, finishing at 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(page.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(page.isFinishing)
        assertFalse(SettingsManager.getInstance().checkedState)
        // The default true means this passes only if false was actually written under the key.
        assertFalse(PreferenceUtil.getBoolean("privacy_agreed", true))
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun cancelAccountTakesTwoConfirmsThenExits() {
        SettingsManager.getInstance().checkedState = true
        PrivacyConsent.setAgreed(true)
        val page = open()
        page.tap(R.id.rl_account_unregist)
        val warning = ShadowDialog.getLatestDialog() as CancelAccountDialog
        // Type 0 is the first warning; confirming it must replace it with a type 1 dialog, whose
        // confirm triggers the exit.
        assertEquals(0, warning.dialogType)
        warning.tap(R.id.tv_sure)
        val last = ShadowDialog.getLatestDialog() as CancelAccountDialog
        assertEquals(1, last.dialogType)
        last.tap(R.id.tv_sure)
        assertExitsAfter3s(page, "已注销，3s后将自动退出应用")
    }

    @Test
    fun revokeConsentExits() {
        PrivacyConsent.setAgreed(true)
        val page = open()
        page.tap(R.id.rl_delete_user)
        (ShadowDialog.getLatestDialog() as RevokeConsentDialog).tap(R.id.tv_sure)
        assertExitsAfter3s(page, "已撤销协议，3s后将自动退出应用")
    }

    @Test
    fun backArrowClosesThePage() {
        val page = open()
        page.tap(R.id.iv_pro_back)
        assertTrue(page.isFinishing)
    }

    @Test
    fun updateBranches() {
        // The /config handler reads answer at request time, so check() sets it before each tap.
        var answer = ""
        val served = AtomicInteger()
        val server = StandInServer.start()
        // Swaps the server's /config route for one that replies with answer and counts requests in
        // served.
        server.removeContext("/config")
        server.createContext("/config") { ex ->
            StandInServer.body(ex)
            StandInServer.reply(ex, 200, answer)
            served.incrementAndGet()
        }
        fun info(version: String, must: Boolean = false) =
            "{\"versionId\":\"$version\",\"versionBody\":\"新功能\",\"downloadUrl\":\"http://x/a.apk\",\"mustUpdate\":$must}"
        // Wraps a value in the code/data envelope, for example code 200 with status 1 unless a
        // case overrides them.
        fun config(value: String, status: Int = 1, code: Int = 200) = StandInServer.gson.toJson(
            mapOf("code" to code, "data" to mapOf("configValue" to value, "status" to status))
        )
        val page = open()
        // Returns the dialog the tap opened, or null when the latest dialog is the same object as
        // before; any new toast must be the up-to-date text.
        fun check(reply: String): Dialog? {
            answer = reply
            val before = served.get()
            val toasts = ShadowToast.shownToastCount()
            val dialog = ShadowDialog.getLatestDialog()
            page.tap(R.id.rl_update1)
            // Waits for the request to be served or a toast, then grace() lets parsing and the
            // resulting UI work finish.
            settle { served.get() > before || ShadowToast.shownToastCount() > toasts }
            grace()
            if (ShadowToast.shownToastCount() > toasts) assertEquals(upToDate, ShadowToast.getTextOfLatestToast())
            // Identity comparison, so a newly shown dialog counts even if it equals the old one.
            return if (ShadowDialog.getLatestDialog() !== dialog) ShadowDialog.getLatestDialog() else null
        }
        // Each reply must give one up-to-date toast and no dialog: same version 1.0.0, older 0.9,
        // newer with status 0, newer with code 500, an empty value and non-JSON text.
        val toastOnly = listOf(
            config(info("1.0.0")), config(info("0.9")), config(info("1.0.1"), status = 0),
            config(info("1.0.1"), code = 500), config(""), config("not json")
        )
        for (reply in toastOnly) {
            val toasts = ShadowToast.shownToastCount()
            assertNull(reply, check(reply))
            assertEquals(reply, toasts + 1, ShadowToast.shownToastCount())
        }
        val toasts = ShadowToast.shownToastCount()
        // A value lacking versionId must give neither a dialog nor a toast.
        assertNull(check(config("{\"versionBody\":\"新功能\"}")))
        assertEquals(toasts, ShadowToast.shownToastCount())

        // mustUpdate true must hide the cancel button and keep the dialog open after the confirm
        // tap.
        val forced = check(config(info("1.0.10", must = true)))!!
        assertEquals(View.GONE, forced.findViewById<View>(R.id.tv_cancel).visibility)
        forced.tap(R.id.tv_sure)
        assertTrue(forced.isShowing)

        // With no server the check must still end in exactly one up-to-date toast.
        StandInServer.stop()
        val last = ShadowToast.shownToastCount()
        assertNull(check(config(info("9"))))
        assertEquals(last + 1, ShadowToast.shownToastCount())
    }
}
