package app.ui.view.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.appcore.application.ClearApplication

object ClipboardHelper {

    fun copy(text: String) {
        val clipboard = ClearApplication.contextDelegate.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("result", text))
    }

    /**
     * Opens this app's page in the system settings, where a refused permission can be turned on.
     */
    fun openSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
