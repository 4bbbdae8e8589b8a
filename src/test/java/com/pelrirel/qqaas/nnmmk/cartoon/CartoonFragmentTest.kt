package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.PermissionDialog
import app.ui.view.dialog.PermissionDeniedDialog
import com.airbnb.lottie.LottieAnimationView
import com.gm.clear.daily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CartoonFragmentTest {

    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val tab = CartoonFragment().also {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun tap(id: Int) = host.findViewById<TextView>(id).performClick()

    /** Taps the dialog's confirm and answers the system's question with [result]. */
    private fun confirmAndAnswer(result: Int) {
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_setting).performClick()
        host.answer(result)
    }

    @Test
    fun tabAnimatesAndItsButtonOpensThePickerOncePermitted() {
        assertEquals("漫画脸", host.findViewById<TextView>(R.id.functional_display_title).text)
        assertEquals("一键生成专属你的漫画神颜", host.findViewById<TextView>(R.id.functional_display_message).text)
        val lottie = host.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // Robolectric's clock runs the animation on (and plays a loop twice only): it moved off frame 0
        settle { lottie.composition != null && lottie.frame > 0 }

        tap(R.id.tv_functional_display_immediate_use)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        confirmAndAnswer(PERMISSION_GRANTED)
        val picker = shadowOf(host).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
        assertEquals(1, picker.getIntExtra("type", 0))

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        tap(R.id.tv_functional_display_immediate_use)
        assertEquals(PhotoPickerActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedPermissionLeadsToThisAppsSettingsPage() {
        tap(R.id.tv_functional_display_immediate_use)
        confirmAndAnswer(PERMISSION_DENIED)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDeniedDialog)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_setting).performClick()
        val settings = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.gm.clear.daily", settings.dataString)
    }
}
