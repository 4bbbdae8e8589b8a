package app.dialog2

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gm.clear.daily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun android.app.Dialog.tap(id: Int) {
        findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun permissionDialogShowsEachTypeAndConfirmCallsTheListener() {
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
            assertEquals(texts[0], dialog.text(R.id.tv_title))
            assertEquals(texts[1], dialog.text(R.id.bt_setting))
            assertTrue(dialog.text(R.id.tv_permission_content).contains(texts[2]))
            dialog.tap(R.id.bt_setting)
            assertEquals(1, confirmed)
            assertFalse(dialog.isShowing)
        }
        val other = PermissionDialog(activity, 7)
        var confirmed = false
        other.listener = object : PermissionDialog.SettingListener {
            override fun onConfirm() { confirmed = true }
        }
        other.show()
        assertEquals("温馨提示", other.text(R.id.tv_title))
        assertEquals("去开启", other.text(R.id.bt_setting))
        other.tap(R.id.tv_cancle)
        assertFalse(confirmed)
        assertFalse(other.isShowing)
    }
}
