/*
 * Fills AnimatedDialog's hooks with a layout, no animators and a 0.8 ratio, then sets the title,
 * button and message texts in code in initViews.
 */
package app.ui.view.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import app.dialog2.AnimatedDialog
import com.gm.clear.daily.R

/**
 * Shown once a permission of [type] (as PermissionDialog numbers them) was refused: its confirm
 * leads to the system settings through the listener.
 */
class PermissionDeniedDialog(context: Context, private val type: Int) : AnimatedDialog(context) {

    interface Listener {
        fun onConfirm()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.dialog_request_privilege

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    override fun getWidthRatio() = 0.8F

    override fun initViews() {
        // Same numbering as PermissionChecker: 1 is camera, 3 is location and any other value is
        // storage.
        val name = when (type) {
            1 -> "相机权限"
            3 -> "定位权限"
            else -> "存储权限"
        }
        findViewById<TextView>(R.id.tv_title).text = "权限被拒绝"
        findViewById<TextView>(R.id.bt_setting).text = "去设置"
        // Type 3, for one, gives 您已拒绝“定位权限”，请前往设置页开启后继续使用.
        findViewById<TextView>(R.id.tv_permission_content).text = "您已拒绝“$name”，请前往设置页开启后继续使用"
        // Listener first, then dismiss; with no listener set, the button only closes.
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        // Cancel closes without telling the listener.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
    }
}
