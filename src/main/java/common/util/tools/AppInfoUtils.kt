package common.util.tools

import com.appcore.application.ClearApplication

object AppInfoUtils {

    /**
     * The installed app's versionName, from its manifest.
     */
    fun getVersionName(): String {
        val context = ClearApplication.contextDelegate
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
