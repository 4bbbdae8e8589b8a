package com.model.bean

/**
 * One battery broadcast: level in percent, voltage ("4.20V"), temperature in °C ("31.5"), and
 * whether a charger is plugged in.
 */
class BatteryInfo(val percent: Int, val batteryVoltage: String, val batteryTem: String, val isConnected: Boolean)
