/*
 * Reads and writes the private SharedPreferences file "clear_daily", looked up through the
 * application context on each access.
 */
package app.util.common

import android.content.Context
import android.content.SharedPreferences

import com.appcore.application.ClearApplication

/**
 * The app's one key-value store.
 */
object PreferenceUtil {

    private val prefs: SharedPreferences
        get() = ClearApplication.contextDelegate.getSharedPreferences("clear_daily", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Booleans, Ints and Longs keep their type and null removes the key; anything else is
        // stored as its string, so a Double 1.5 becomes "1.5" and must be read back with get.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun get(key: String): String? = prefs.getString(key, null)

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
}
