/*
 * Robolectric tests of the app's dialogs and of the checkPermission flow, all run on one
 * AppCompatActivity built for the test class. The helpers tap a view or send an outside touch,
 * then idle the main looper so that queued clicks and dismissals run before the asserts.
 * assertModal checks that back and outside taps leave a dialog open and that it is 80% of the
 * screen wide. The last test follows the permission path: explanation dialog, system request,
 * answered result, and the block runs only once access is granted.
 */
package app.dialog2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog.ConfirmDialog
import com.gm.clear.daily.R
import com.ui.main.TipDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text

    private fun Dialog.tap(id: Int) {
        findViewById<TextView>(id).performClick()
        // Runs whatever the click posted to the main looper, such as a queued dismiss.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Dialog.tapOutside() {
        // An ACTION_OUTSIDE event at -500, -500. Dialog.onTouchEvent cancels on it only when the
        // dialog allows cancelling by an outside touch.
        onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -500f, -500f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Back and outside taps leave the dialog open; it is 80% of the screen wide. */
    private fun assertModal(dialog: Dialog) {
        dialog.onBackPressed()
        dialog.tapOutside()
        assertTrue(dialog.isShowing)
        // On a 480 px wide screen that is 384 px; the Int conversion drops any fraction.
        assertEquals((activity.resources.displayMetrics.widthPixels * 0.8f).toInt(), dialog.window!!.attributes.width)
    }

    @Test
    fun permissionDialogShowsEachTypeAndConfirmCallsTheListener() {
        // For each type: the expected title, the confirm button's text, and a phrase the content
        // must contain.
        val expected = mapOf(
            1 to listOf("相机权限", "去申请", "相机权限"),
            2 to listOf("温馨提示", "去开启", "读取和写入相册"),
            3 to listOf("温馨提示", "去开启", "定位权限"),
            4 to listOf("温馨提示", "去开启", "管理文件")
        )
        for ((type, texts) in expected) {
            var confirmed = 0
            val dialog = PermissionDialog(activity, type)
            dialog.listener = object : PermissionDialog.SettingListener {
                override fun onConfirm() { confirmed++ }
            }
            dialog.show()
            assertModal(dialog)
            assertEquals(texts[0], dialog.text(R.id.tv_title).toString())
            assertEquals(texts[1], dialog.text(R.id.bt_setting).toString())
            // Only part of the content is checked, by contains.
            assertTrue(dialog.text(R.id.tv_permission_content).contains(texts[2]))
            dialog.tap(R.id.bt_setting)
            assertEquals(1, confirmed)
            // One tap on the confirm button must call the listener once and close the dialog.
            assertFalse(dialog.isShowing)
        }
        // An unlisted type, 7, is expected to show the generic title and message.
        val other = PermissionDialog(activity, 7)
        var confirmed = false
        other.listener = object : PermissionDialog.SettingListener {
            override fun onConfirm() { confirmed = true }
        }
        other.show()
        assertEquals("温馨提示", other.text(R.id.tv_title).toString())
        assertEquals("需要访问您的权限，请开启权限", other.text(R.id.tv_permission_content).toString())
        // Cancel must close the dialog without calling the listener.
        other.tap(R.id.tv_cancle)
        assertFalse(confirmed)
        assertFalse(other.isShowing)
    }

    @Test
    fun cancelAccountDialogsShowTheirTextsAndConfirm() {
        for (type in 0..1) {
            var confirmed = false
            val dialog = CancelAccountDialog(activity, type)
            dialog.setListener(object : CancelAccountDialog.CancelListener {
                override fun onConfirm() { confirmed = true }
            })
            dialog.show()
            assertModal(dialog)
            // The content is read as Spanned to find its single ForegroundColorSpan and the clause
            // that span covers.
            val content = dialog.text(R.id.tv_content) as Spanned
            val red = content.getSpans(0, content.length, ForegroundColorSpan::class.java).single()
            val clause = content.substring(content.getSpanStart(red), content.getSpanEnd(red))
            // 0xFFFF3E3E is too large for an Int literal, so it is a Long and needs toInt to
            // compare with the span's int color.
            assertEquals(0xFFFF3E3E.toInt(), red.foregroundColor)
            if (type == 1) {
                assertEquals("确认注销", dialog.text(R.id.tv_title).toString())
                assertEquals("确认", dialog.text(R.id.tv_sure).toString())
                assertEquals("彻底删除你的相关信息，", clause)
            } else {
                assertEquals("注销账号", dialog.text(R.id.tv_title).toString())
                assertEquals("不可恢复的操作，", clause)
            }
            dialog.tap(R.id.tv_sure)
            assertTrue(confirmed)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun revokeConsentAndSingleButtonDialogs() {
        val revoke = RevokeConsentDialog(activity)
        revoke.show()
        assertModal(revoke)
        val appName = activity.getString(R.string.app_name)
        // Splitting on the app name gives one more piece than there are matches, so size minus 1
        // counts them: the name must appear three times.
        assertEquals(3, revoke.text(R.id.tv_content).split(appName).size - 1)
        revoke.tap(R.id.tv_cancel)
        assertFalse(revoke.isShowing)

        val plain = SingleButtonDialog(activity)
        plain.show()
        assertModal(plain)
        plain.tap(R.id.tv_sure)
        assertFalse(plain.isShowing)
        var confirmed = false
        // A second dialog checks the listener; the first showed that the button closes the dialog
        // even when no listener is set.
        val withListener = SingleButtonDialog(activity)
        withListener.listener = object : SingleButtonDialog.SureListener {
            override fun onConfirm() { confirmed = true }
        }
        withListener.show()
        withListener.tap(R.id.tv_sure)
        assertTrue(confirmed)
        assertFalse(withListener.isShowing)
    }

    @Test
    fun confirmDialogClosesEveryWayAndTipShowsItsMessage() {
        // Three ConfirmDialogs test three ways to close: the button, an outside tap and back.
        val byButton = ConfirmDialog(activity).apply { show() }
        byButton.tap(R.id.tv_sure)
        val byOutside = ConfirmDialog(activity).apply { show() }
        byOutside.tapOutside()
        val byBack = ConfirmDialog(activity).apply { show() }
        byBack.onBackPressed()
        // onBackPressed, unlike the helpers, does not idle the looper, so it is idled here before
        // all three are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(byButton.isShowing || byOutside.isShowing || byBack.isShowing)

        // A set message id must be shown as is, and null must fall back to tip_dialog_default;
        // each dialog gets its own tag.
        for (message in listOf(R.string.app_name, null)) {
            val tip = TipDialogFragment().apply { messageResId = message }
            // showNow commits the fragment at once, so requireView works on the next line.
            tip.showNow(activity.supportFragmentManager, "tip$message")
            val shown = tip.requireView().findViewById<TextView>(R.id.tvMessage).text.toString()
            assertEquals(activity.getString(message ?: R.string.tip_dialog_default), shown)
        }
    }

    /** A top-level function, which kotlinc here does not resolve from the test module: called as Java would. */
    private fun checkPermission(permissions: Array<String>, type: Int, block: () -> Unit) {
        // Finds the only checkPermission method on the file's class and calls it statically, with
        // null for the receiver and the activity as its first argument.
        Class.forName("app.ext.common.ActivityExtKt").methods.single { it.name == "checkPermission" }
            .invoke(null, activity, permissions, type, block)
    }

    /** Answers the system's permission screen as the system would. */
    private fun answerPermissions(result: Int) {
        // The permission request shows up as an activity started for result. Its intent is
        // answered with the names last requested and one result, which fits the single permission
        // requested here.
        val screen = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).lastRequestedPermission.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }

    @Test
    fun checkPermissionRunsOnlyOnceGranted() {
        val camera = arrayOf(Manifest.permission.CAMERA)
        var runs = 0
        // First round: confirm the explanation dialog, check that exactly CAMERA was requested,
        // then deny; the block must not run.
        checkPermission(camera, 1) { runs++ }
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertEquals("相机权限", dialog.text(R.id.tv_title).toString())
        dialog.tap(R.id.bt_setting)
        assertEquals(camera.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(PackageManager.PERMISSION_DENIED)
        assertEquals(0, runs)

        // Second round: CAMERA is granted in the shadow application before the answer, so the
        // block runs once.
        checkPermission(camera, 1) { runs++ }
        (ShadowDialog.getLatestDialog() as PermissionDialog).tap(R.id.bt_setting)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        answerPermissions(PackageManager.PERMISSION_GRANTED)
        assertEquals(1, runs)

        // With the permission already held, the block runs straight away, with no tap needed.
        checkPermission(camera, 1) { runs++ }
        assertEquals(2, runs)
    }
}
