package com.pelrirel.qqaas.clean

/**
 * 电池修复 (home and the battery page).
 */
class BatteryRepairActivity : CleaningActivity("电池修复", 4) {

    override fun counter() = Triple("0", "100", "%")
}
