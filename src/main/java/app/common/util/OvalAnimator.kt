package app.common.util

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object OvalAnimator {

    /**
     * Turns [view] about its centre, once a second, until it is hidden. The turn is a property
     * animation of the view's rotation, so a hidden view draws no spinner.
     */
    fun start(view: View) {
        ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { if (view.visibility != View.VISIBLE) cancel() }
            start()
        }
    }
}
