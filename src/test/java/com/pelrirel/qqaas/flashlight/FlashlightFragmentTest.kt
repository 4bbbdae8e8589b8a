/*
 * Tests FlashlightFragment's battery panel and its two buttons. Battery state arrives as sticky
 * ACTION_BATTERY_CHANGED broadcasts sent through the host activity. The fragment turns each
 * broadcast into voltage, temperature, a charge state and a time estimate. The second test also
 * pushes a BatteryInfo straight into the fragment's BatteryViewModel, to check the charge text
 * before any level broadcast.
 */
package com.pelrirel.qqaas.flashlight

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.gm.clear.daily.R
import com.model.bean.BatteryInfo
import com.pelrirel.qqaas.clean.BatteryRepairActivity
import com.valrebex.viewmodel.BatteryViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlashlightFragmentTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val page = FlashlightFragment()

    private fun text(id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    private fun battery(level: Int, plugged: Int) {
        // Scale 100 makes the level a percentage; voltage 4180 mV and temperature 315 tenths of a
        // degree stay fixed and are expected as 4.18V and 31.5°C.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4180).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged))
        // Idles so the registered receiver handles the broadcast before the caller reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open() {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePageShowsTheBatteryAndItsEstimate() {
        // Being sticky, this broadcast is delivered when the fragment registers during open.
        battery(73, BatteryManager.BATTERY_PLUGGED_AC)
        open()
        assertEquals("4.18V", text(R.id.tv_voltage))
        assertEquals("31.5°C", text(R.id.tv_temp))
        battery(73, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals("充电中", text(R.id.charge_state))
        // The expected estimates fit ten minutes per percent: 27 percent left to fill is 270
        // minutes, shown as 4h30m, and 45 percent left to use is 450 minutes, shown as 7h30m.
        assertEquals("预计充满需要4h30m", text(R.id.tv_us_time))
        battery(100, BatteryManager.BATTERY_PLUGGED_USB)
        assertEquals("已充满", text(R.id.charge_state))
        assertEquals("已充满", text(R.id.tv_us_time))
        battery(45, 0)
        assertEquals("放电中", text(R.id.charge_state))
        assertEquals("预估使用时长7h30m", text(R.id.tv_us_time))
    }

    @Test
    fun theEstimateAndAStatusBeforeTheFirstLevel() {
        open()
        val model = ViewModelProvider(page).get(BatteryViewModel::class.java)
        model.batteryStatus.value = BatteryInfo(50, "4.00V", "30.0", false)
        // A status pushed without any broadcast leaves the charge text empty.
        assertEquals("", text(R.id.charge_state))
        for ((level, plugged, shown) in listOf(
            Triple(99, BatteryManager.BATTERY_PLUGGED_AC, "预计充满需要0h10m"),
            Triple(1, 0, "预估使用时长0h10m"),
            Triple(0, 0, "预估使用时长0h0m"),
            Triple(6, 0, "预估使用时长1h0m")
        )) {
            battery(level, plugged)
            assertEquals(shown, text(R.id.tv_us_time))
        }
    }

    @Test
    fun theButtonsOpenBatteryRepairAndTheFlashlight() {
        open()
        page.requireView().findViewById<TextView>(R.id.tv_dcxf).performClick()
        // Each click only records an intent, which nextStartedActivity consumes, so the two checks
        // see separate starts.
        assertEquals(BatteryRepairActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        page.requireView().findViewById<TextView>(R.id.tv_sdt).performClick()
        assertEquals(FlashlightActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
