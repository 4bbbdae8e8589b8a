/*
 * Supplies AnimatedDialog's hooks for the waiting notice: its layout, null animators and a 0 width
 * ratio.
 */
package app.image.cartoon.common

import android.animation.AnimatorSet
import android.content.Context

import app.dialog2.AnimatedDialog
import com.gm.clear.daily.R

/**
 * Shown while a style is being made.
 */
class LoadingDialog(context: Context) : AnimatedDialog(context) {

    override fun getLayoutId() = R.layout.dialog_cartoon_loading

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    override fun getWidthRatio() = 0F

    /**
     * Nothing is wired, so whoever shows it must dismiss it.
     */
    override fun initViews() {}
}
