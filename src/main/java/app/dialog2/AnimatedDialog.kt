/*
 * Base for the dialogs in this package: a subclass supplies its layout, width ratio, optional
 * enter and exit animators and initViews, and this class drives the lifecycle around them.
 * onCreate inflates the layout, clears the window background, makes the dialog non-cancelable and
 * caches the display metrics, then calls initViews. onAttachedToWindow then sizes the window from
 * the ratio and plays the enter animation, so it relies on onCreate having run first. dismiss
 * plays the exit animation and closes when it ends or is cancelled, while dismissImmediately
 * closes at once.
 */
package app.dialog2

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.Window

import com.gm.clear.daily.R

abstract class AnimatedDialog(private val context: Context) : Dialog(context, R.style.common_dialog) {
    private var displayMetrics: DisplayMetrics? = null
    private var enterAnimator: AnimatorSet? = null
    private var exitAnimator: AnimatorSet? = null

    /**
     * 弹窗宽度占屏幕宽度的比例，如果需要自动适应屏幕宽度
     */
    private var widthRatio = 1F
    private var windowWidth = 0

    /**
     * 给弹窗设置布局资源id
     *
     * @return 布局资源id
     */
    abstract fun getLayoutId(): Int

    /**
     * 进入动画
     */
    abstract fun getEnterAnimator(): AnimatorSet?

    /**
     * 退出动画
     */
    abstract fun getExitAnimator(): AnimatorSet?

    /**
     * 设置弹窗的宽度占屏幕宽度的比例
     *
     * @return 占比，1为占全屏，0为自适应，其他数字则占对应百分比。例如：0.5为占屏幕宽度一半
     */
    abstract fun getWidthRatio(): Float

    abstract fun initViews()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        widthRatio = getWidthRatio()
        // Example: ratio 0.8 on a 1080-pixel-wide screen gives 864 pixels; ratio 0 gives
        // WRAP_CONTENT, and any fractional product is truncated by toInt.
        windowWidth = if (widthRatio == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * widthRatio).toInt()
        val lp = window!!.attributes
        lp.width = windowWidth
        window!!.attributes = lp
        enterAnimator = getEnterAnimator()
        enterAnimator?.run {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                // A cancelled enter animation closes the dialog without playing the exit
                // animation.
                override fun onAnimationCancel(animation: Animator) {
                    dismissImmediately()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of zero or below throws before any content is set.
        if (getLayoutId() <= 0) {
            throw RuntimeException("layout resId undefind")
        }
        // Must come before setContentView, as Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        //去除dialog背景
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        //点击外部不可取消
        setCanceledOnTouchOutside(false)
        displayMetrics = context.resources.displayMetrics
        initViews()
    }

    override fun dismiss() {
        // The exit animator is fetched anew on every dismiss, and a listener is added to whatever
        // set is returned; a null result closes the dialog at once.
        exitAnimator = getExitAnimator()
        if (exitAnimator == null) {
            dismissImmediately()
            return
        }
        exitAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                dismissImmediately()
            }

            override fun onAnimationCancel(animation: Animator) {
                dismissImmediately()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        exitAnimator!!.start()
    }

    fun dismissImmediately() {
        super.dismiss()
    }
}
