/*
 * Each run animates a plain fraction from 0 to 1 and maps it onto BigDecimal start and end values,
 * so the text keeps a fixed number of decimals. Only one animator is kept per view. Detaching from
 * the window stops the run without calling the end listener.
 */
package com.custom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A text that counts from one number to another over [duration], followed by a postfix, and
 * tells its end listener once when it gets there.
 */
class NumberProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface EndListener {
        fun onEnd()
    }

    var duration = 1000L
    private var postfix = ""
    private var endListener: EndListener? = null
    private var animator: ValueAnimator? = null

    fun setPostfixString(postfix: String) {
        this.postfix = postfix
    }

    fun setOnEndLisenter(listener: EndListener) {
        endListener = listener
    }

    fun setNumberString(to: String) = animateFromTo("0", to)

    fun animateFromTo(from: String, to: String) {
        val start = BigDecimal(from)
        val end = BigDecimal(to)
        // Both ends use the larger count of decimals. For example, "12.5" to "0" gives scale 1, so
        // every frame shows one decimal.
        val scale = maxOf(start.scale(), end.scale(), 0)
        // Cancelling a previous run fires its end listener, so a restart reports onEnd for the
        // abandoned run.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@NumberProgressView.duration
            addUpdateListener {
                val value = if (it.animatedFraction >= 1f) end else
                    start + (end - start) * BigDecimal(it.animatedFraction.toDouble())
                text = value.setScale(scale, RoundingMode.HALF_UP).toPlainString() + postfix
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Sets the final text again because a cancel ends the run before its last
                    // update.
                    text = end.setScale(scale, RoundingMode.HALF_UP).toPlainString() + postfix
                    endListener?.onEnd()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // Listeners are removed first so the cancel below cannot call onEnd for a view that has
        // left the window.
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
