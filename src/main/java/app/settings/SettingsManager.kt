/*
 * Each property goes to PreferenceUtil on every access and holds nothing in memory, so a write
 * shows at once through the shared instance.
 */
package app.settings

import app.util.common.PreferenceUtil

/**
 * The stored settings and figures that several screens share.
 */
class SettingsManager private constructor() {

    var checkedState: Boolean
        get() = PreferenceUtil.getBoolean("checkedState", false)
        set(value) = PreferenceUtil.put("checkedState", value)

    var speed: Int
        get() = PreferenceUtil.getInt("speed")
        set(value) = PreferenceUtil.put("speed", value)

    var cacheSize: Int
        get() = PreferenceUtil.getInt("cacheSize")
        set(value) = PreferenceUtil.put("cacheSize", value)

    var isScienceMode: Boolean
        get() = PreferenceUtil.getBoolean("isScienceMode", false)
        set(value) = PreferenceUtil.put("isScienceMode", value)

    /**
     * Read back as text; missing or non-numeric text gives 0.0.
     */
    val rubbishSize: Double
        get() = PreferenceUtil.get("rubbishSize")?.toDoubleOrNull() ?: 0.0

    /**
     * The same stored speed value, unscaled.
     */
    val speedPercent: Int
        get() = speed

    fun setRubbishSize(size: Double) = PreferenceUtil.put("rubbishSize", size)

    /**
     * Overwrites speed; it does not add to it.
     */
    fun setSpeedOffset(offset: Int) {
        speed = offset
    }

    /**
     * On unless the vibrate key holds false.
     */
    fun isVibrateOn(): Boolean = PreferenceUtil.getBoolean("vibrate", true)

    companion object {
        @JvmField
        val instance = SettingsManager()

        fun getInstance() = instance
    }
}
