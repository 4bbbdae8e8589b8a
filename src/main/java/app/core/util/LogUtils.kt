/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package app.core.util

import android.util.Log

object LogUtils {

    fun log(message: String) {
        Log.d("ClearDaily", message)
    }
}
