/*
 * Registers for ACTION_BATTERY_CHANGED on the application context when created and unregisters in
 * onCleared, so the receiver lives exactly as long as the view model. The broadcast is sticky, so
 * the current state arrives right after registration. Each intent becomes a BatteryInfo posted to
 * both LiveData fields.
 */
package com.valrebex.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.appcore.application.ClearApplication
import com.model.bean.BatteryInfo
import com.valrebex.viewmodel.base.BaseViewModel
import java.util.Locale

/**
 * The battery's state from the system's battery broadcast, for as long as the view model lives.
 * Each broadcast sets [batteryInfo] first, then [batteryStatus].
 */
class BatteryViewModel : BaseViewModel() {

    val batteryInfo = MutableLiveData<BatteryInfo>()
    val batteryStatus = MutableLiveData<BatteryInfo>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Level 45 of scale 50 gives 90 percent, and integer division drops any fraction. 4123
            // mV becomes "4.12V" and 315 tenths of a degree becomes "31.5". Any nonzero plugged
            // value gives true.
            val info = BatteryInfo(
                intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                String.format(Locale.US, "%.2fV", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f),
                String.format(Locale.US, "%.1f", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f),
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
            )
            batteryInfo.value = info
            batteryStatus.value = info
        }
    }

    init {
        ClearApplication.contextDelegate.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun percentLive(): LiveData<BatteryInfo> = batteryInfo

    override fun onCleared() {
        ClearApplication.contextDelegate.unregisterReceiver(receiver)
    }
}
