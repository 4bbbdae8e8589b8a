/*
 * Supplies AnimatedDialog's hooks for the error notice: its layout, null enter and exit animators,
 * a 0.8 width ratio and its one button.
 */
package app.image.cartoon.common

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import app.dialog2.AnimatedDialog
import com.gm.clear.daily.R

/**
 * Says a style could not be made; 知道了 closes it.
 */
class ErrorDialog(context: Context) : AnimatedDialog(context) {

    override fun getLayoutId() = R.layout.dialog_cartoon_error

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    override fun getWidthRatio() = 0.8F

    override fun initViews() {
        // Only dismisses; no listener exists, so the caller learns nothing of the tap.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
