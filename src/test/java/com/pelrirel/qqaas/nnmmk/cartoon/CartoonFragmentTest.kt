/*
 * Tests the CartoonFragment tab inside a bare host: its texts, its Lottie animation and the
 * permission flow behind the immediate-use button. A first press shows PermissionDialog;
 * confirming it starts the system request, which the kit's answer resolves. Granted opens
 * PhotoPickerActivity with type 1. Denied shows PermissionDeniedDialog, whose confirm opens the
 * app details settings. Once storage permissions are already granted, the button goes straight to
 * the picker.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest.permission.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.PermissionDialog
import app.ui.view.dialog.PermissionDeniedDialog
import com.airbnb.lottie.LottieAnimationView
import com.gm.clear.daily.R
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CartoonFragmentTest {

    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        // The fragment is committed during construction, so the test starts with its view attached
        // to the host.
        supportFragmentManager.beginTransaction().add(android.R.id.content, CartoonFragment()).commitNow()
    }

    private fun text(id: Int) = host.findViewById<TextView>(id)

    private fun nextStarted() = shadowOf(host).nextStartedActivity

    @Test
    fun tabAnimatesAndItsButtonLeadsToThePickerOrTheSettingsPage() {
        assertEquals("漫画脸", text(R.id.functional_display_title).text)
        assertEquals("一键生成专属你的漫画神颜", text(R.id.functional_display_message).text)
        val lottie = host.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // Robolectric's clock runs the animation on (a loop plays twice only): it left frame 0
        settle { lottie.composition != null && lottie.frame > 0 }

        text(R.id.tv_functional_display_immediate_use).performClick()
        assertTrue(getLatestDialog() is PermissionDialog)
        confirmLatestDialog()
        // answer reports the same result for every permission in the pending request.
        host.answer(PERMISSION_GRANTED)
        val picker = nextStarted()
        assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
        assertEquals(1, picker.getIntExtra("type", 0))

        text(R.id.tv_functional_display_immediate_use).performClick()
        confirmLatestDialog()
        host.answer(PERMISSION_DENIED)
        // The denied result replaces the flow with PermissionDeniedDialog, and its confirm button
        // opens the settings page.
        assertTrue(getLatestDialog() is PermissionDeniedDialog)
        confirmLatestDialog()
        val settings = nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.gm.clear.daily", settings.dataString)

        // Grants both storage permissions up front, so the next press skips both dialogs.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        text(R.id.tv_functional_display_immediate_use).performClick()
        assertEquals(PhotoPickerActivity::class.java.name, nextStarted().component!!.className)
    }
}
