/*
 * Every entry point ends in showToast, which uses the application context rather than an activity.
 */
package app.util.common

import android.widget.Toast

import com.appcore.application.ClearApplication

/**
 * The app's short toasts.
 */
object AppToast {

    fun showToast(message: String) {
        // Throws if ClearApplication.onCreate has not yet set contextDelegate.
        Toast.makeText(ClearApplication.contextDelegate, message, Toast.LENGTH_SHORT).show()
    }

    fun showNetworkToast(message: String) = showToast(message)

    fun showMessage(message: String) = showToast(message)
}
