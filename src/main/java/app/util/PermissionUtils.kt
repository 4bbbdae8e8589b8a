package app.util

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog

import ad.network.AdNetwork
import app.util.common.ClickHelper

/**
 * Runs a step after the ad that goes before it has closed, and the app's shared confirm steps.
 */
object PermissionUtils {

    fun runAfterLoadGG(activity: Activity, block: () -> Unit) = AdNetwork.showFullScreen(activity, "interstitial", block)

    fun runAfterLoadGGVideo(activity: Activity, block: () -> Unit) = AdNetwork.showFullScreen(activity, "video", block)

    fun runAfterLoadHSReward(activity: Activity, block: () -> Unit) = AdNetwork.showFullScreen(activity, "reward", block)

    fun setClickListener(view: View, action: () -> Unit) = ClickHelper.setClickListener(view) { action() }

    /**
     * Asks before [count] checked files are deleted; [onConfirm] runs on 删除 only.
     */
    fun showDeleteFileDialog(activity: Activity, count: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("确定删除选中的${count}个文件吗？")
            .setPositiveButton("删除") { _, _ -> onConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }
}
