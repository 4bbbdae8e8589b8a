/*
 * Asks the user to confirm cancelling their account, with wording chosen by dialogType, and
 * notifies a CancelListener on confirm. No enter or exit animation is used, and the width is 80
 * percent of the screen.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView

import com.gm.clear.daily.R

import app.ext.setClickListener

class CancelAccountDialog(context: Context, dialogType: Int) : AnimatedDialog(context) {

    private var listener: CancelListener? = null
    /**
     * Read only in initViews, which runs during onCreate, so changing it after the dialog is first
     * shown has no visible effect.
     */
    var dialogType = 0

    fun getListener(): CancelListener? {
        return listener
    }

    fun setListener(cancelListener: CancelListener) {
        listener = cancelListener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cancel_account
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    init {
        this.dialogType = dialogType
    }

    override fun initViews() {
        // Type 1 replaces the title, button label and message; any other value changes only the
        // message and keeps the layout's title and button text.
        if (dialogType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).apply {
            setClickListener(this){
                listener?.onConfirm()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_cancel).apply {
            setClickListener(this){
                dismiss()
            }
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }

    interface CancelListener {
        fun onConfirm()
    }
}
