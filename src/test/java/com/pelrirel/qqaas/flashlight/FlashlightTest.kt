/*
 * Tests FlashlightActivity's torch switch against Robolectric's shadow CameraManager and
 * PackageManager. device sets the camera-flash feature flag and may register camera "0"; both
 * tests call it before building the activity. tapSwitch sends a real down and up touch at the
 * switch's centre through the decor view, so the layout and anything drawn over the switch decide
 * the outcome. It then advances the clock 600 ms. One test toggles torch mode on camera "0" and
 * checks the light image and switch drawable; the other expects a toast and no light when either
 * the feature or the camera is missing.
 */
package com.pelrirel.qqaas.flashlight

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.gm.clear.daily.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlashlightTest {

    private val context = RuntimeEnvironment.getApplication()
    private val cameras = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun device(flash: Boolean, camera: Boolean) {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash)
        // Camera "0" is the id the torch assertions read back.
        if (camera) shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    // A finger on the switch as laid out: it must show, with a size, below the title bar.
    private fun tapSwitch(screen: FlashlightActivity) {
        val switch = screen.findViewById<ImageView>(R.id.iv_flash_switch)
        val bar = screen.findViewById<View>(R.id.rl_waste)
        val at = IntArray(2).also(switch::getLocationInWindow)
        val barAt = IntArray(2).also(bar::getLocationInWindow)
        // Fails unless the switch is visible, has a size and starts below the bottom edge of
        // rl_waste, so a centre touch cannot land on the bar.
        assertTrue(switch.isShown && switch.width > 0 && switch.height > 0 && at[1] >= barAt[1] + bar.height)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Window coordinates are used because the touch goes to the decor view, whose origin
            // is the window's.
            val touch = MotionEvent.obtain(0, 0, action, at[0] + switch.width / 2f, at[1] + switch.height / 2f, 0)
            screen.window.decorView.dispatchTouchEvent(touch)
        }
        // Advances the clock 600 ms so any delayed work started by the tap runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    @Test
    fun theSwitchTurnsTheTorchOnAndOffAndBackTurnsItOff() {
        device(flash = true, camera = true)
        val screen = Robolectric.buildActivity(FlashlightActivity::class.java).setup().get()
        val light = screen.findViewById<ImageView>(R.id.iv_light)
        val switch = screen.findViewById<ImageView>(R.id.iv_flash_switch)
        assertEquals(View.GONE, light.visibility)

        tapSwitch(screen)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertEquals(View.VISIBLE, light.visibility)
        // The switch drawable is identified by its resource id, app_sdt2 while on and app_sdt1
        // while off.
        assertEquals(R.mipmap.app_sdt2, shadowOf(switch.drawable).createdFromResId)

        tapSwitch(screen)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertEquals(View.GONE, light.visibility)
        assertEquals(R.mipmap.app_sdt1, shadowOf(switch.drawable).createdFromResId)

        tapSwitch(screen)
        // Back with the torch still on turns it off as well as finishing.
        screen.onBackPressed()
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDeviceWithoutAFlashOrACameraSaysItIsNotSupported() {
        for ((flash, camera) in listOf(true to false, false to true)) {
            // Resets toasts so the latest toast comes from this round; the cases are a flash
            // feature with no camera, and a camera with no flash feature.
            ShadowToast.reset()
            device(flash, camera)
            val screen = Robolectric.buildActivity(FlashlightActivity::class.java).setup().get()
            tapSwitch(screen)
            assertEquals("该设备不支持手电筒功能", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, screen.findViewById<ImageView>(R.id.iv_light).visibility)
        }
    }
}
