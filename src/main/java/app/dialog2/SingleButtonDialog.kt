/*
 * Shows a one-button dialog at 80 percent of the screen width with no animations; tapping the
 * button calls the SureListener, if one is set, and then closes the dialog.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.gm.clear.daily.R

import app.ext.setClickListener

class SingleButtonDialog(mContext: Context) : AnimatedDialog(mContext) {

    /**
     * Public and optional; assign it before the user taps the button to receive onConfirm.
     */
    var listener: SureListener? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_withdrawal
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_sure).apply {
            setClickListener(this){
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }

    interface SureListener {
        fun onConfirm()
    }
}
