/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement, and calls
 * a RevokeListener on confirm before closing. The message is assembled from fixed text with the
 * app name inserted three times, and both buttons close the dialog.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.util.span.SpannableTextBuilder
import com.gm.clear.daily.R

import app.ext.setClickListener

/**
 * 撤销同意隐私政策及用户协议弹窗
 */
class RevokeConsentDialog(context: Context) : AnimatedDialog(context) {

    /**
     * Optional; when it is unset, confirming only closes the dialog.
     */
    private var listener: RevokeListener? = null

    fun getListener(): RevokeListener? {
        return listener
    }

    fun setListener(revokeListener: RevokeListener) {
        listener = revokeListener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_revoke_consent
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
        findViewById<TextView>(R.id.tv_cancel).apply {
            setClickListener(this){
                dismiss()
            }
        }
        // Segments are appended in reading order and build() is called once after the last one;
        // the app name is read from resources at each insertion.
        findViewById<TextView>(R.id.tv_content).apply {
            val builder = SpannableTextBuilder.of(this)
            builder.apply {
                append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
                append(this@RevokeConsentDialog.context.getString(com.umeng.umzid.R.string.app_name))
                append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
                append(this@RevokeConsentDialog.context.getString(com.umeng.umzid.R.string.app_name))
                append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
                append(this@RevokeConsentDialog.context.getString(com.umeng.umzid.R.string.app_name))
                append("的服务。确定撤销?")
            }
            builder.build()
        }
    }

    /**
     * 80 percent of the screen width, the same ratio as the other dialogs in this package.
     */
    override fun getWidthRatio(): Float {
        return 0.8F
    }

    interface RevokeListener {
        fun onConfirm()
    }
}
