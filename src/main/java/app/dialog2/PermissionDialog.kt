/*
 * Explains why a permission is needed before the user goes on to grant it, with text chosen by
 * permissionType, and notifies a SettingListener when the user proceeds. Both buttons close the
 * dialog, but only the setting button calls the listener.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.gm.clear.daily.R

class PermissionDialog(context: Context, type: Int) :
    AnimatedDialog(context) {

    var listener: SettingListener? = null
    var permissionType = 1
    override fun getLayoutId(): Int {
        // layoutId is declared further down, but getLayoutId is only called from onCreate after
        // construction, so the property is already set.
        return layoutId
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    init {
        permissionType = type
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Types 1 to 4 cover camera, storage for the album, location, and storage for file
        // management; any other value leaves the layout's default texts.
        if (permissionType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "相机权限"
            findViewById<TextView>(R.id.bt_setting).text = "去申请"
            findViewById<TextView>(R.id.tv_permission_content).text = "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
        } else if (permissionType == 2) {
            findViewById<TextView>(R.id.tv_title).text = "温馨提示"
            findViewById<TextView>(R.id.bt_setting).text = "去开启"
            findViewById<TextView>(R.id.tv_permission_content).text = "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
        } else if (permissionType == 3) {
            findViewById<TextView>(R.id.tv_title).text = "温馨提示"
            findViewById<TextView>(R.id.bt_setting).text = "去开启"
            findViewById<TextView>(R.id.tv_permission_content).text = "需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限"
        } else if (permissionType == 4) {
            findViewById<TextView>(R.id.tv_title).text = "温馨提示"
            findViewById<TextView>(R.id.bt_setting).text = "去开启"
            findViewById<TextView>(R.id.tv_permission_content).text = "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"
        }

        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            // With no listener set, tapping the button only closes the dialog.
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }

    private val layoutId: Int = R.layout.dialog_request_privilege

    interface SettingListener {
        fun onConfirm()
    }
}
