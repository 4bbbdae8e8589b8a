/*
 * Shows a full-width consent prompt with tappable privacy-policy and user-agreement links, and
 * reports the user's choice to an AgreementListener. Launcher.show builds the dialog, attaches the
 * listener and owner activity, then shows it. onCreate then sets up the window and calls
 * initViews, which fills in the title, the linked text and the two buttons. Tapping either link
 * goes through AgreementOpener, which records a preference flag before opening the page. Agreeing
 * notifies the listener and dismisses, disagreeing only notifies, and the back key finishes the
 * owner activity.
 */
package app.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.util.span.SpannableTextBuilder
import com.gm.clear.daily.R

import app.web.WebPageOpener
import app.util.common.PreferenceUtil

class AgreementDialog(context: Context) : Dialog(context) {

    /**
     * Must be set before either button is tapped, since both click handlers dereference it with
     * !!.
     */
    private var listener: AgreementListener? = null

    interface AgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    fun setOnAgreementListener(listener: AgreementListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.agreement_dialog)
        setCanceledOnTouchOutside(false)
        //去除dialog背景
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Width spans the screen, and height wraps the layout's content.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initViews()
    }

    /**
     * Returns true for every key code, so each key press is reported as handled; the owner
     * activity is only set when shown through Launcher.show, and otherwise back does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).apply {
            text = "欢迎使用${this@AgreementDialog.context.getString(com.umeng.umzid.R.string.app_name)}"
        }
        findViewById<TextView>(R.id.tv_agreement).apply {
            // A transparent highlight keeps a tapped link from showing a colored press background.
            highlightColor = Color.TRANSPARENT
            val builder = SpannableTextBuilder.of(this)

            builder.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            builder.append("《隐私政策》")
            // The green color and click span are set right after each bracketed title is appended,
            // and updateDrawState repeats the green and forces an underline so the link draws that
            // way instead of in the paint's default link style.
            builder.setColor(Color.parseColor("#00D06F"))
            builder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementOpener.openPrivacyPolicy(this@AgreementDialog.context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#00D06F")
                    ds.isUnderlineText = true
                }
            })

            builder.append("和")
            builder.append("《用户服务协议》")
            builder.setColor(Color.parseColor("#00D06F"))
            builder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementOpener.openUserAgreement(this@AgreementDialog.context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#00D06F")
                    ds.isUnderlineText = true
                }
            })

            builder.append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")

            builder.build()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(View.OnClickListener {
            // Disagree does not dismiss, so the dialog stays up after the listener is notified.
            listener!!.onDisagree()
        })

        findViewById<TextView>(R.id.tv_agree).setOnClickListener(View.OnClickListener {
            listener!!.onAgree()
            dismiss()
        })
    }

    object AgreementOpener {
        fun openUserAgreement(context: Context) {
            // Both openers set agreementDialogIsClick to true before opening the page.
            PreferenceUtil.put("agreementDialogIsClick", true)
            WebPageOpener.open(
                context,
                "user_agreement",
                "用户协议",
                1
            )
        }

        fun openPrivacyPolicy(context: Context) {
            PreferenceUtil.put("agreementDialogIsClick", true)
            WebPageOpener.open(
                context,
                "privacy_agreement",
                "隐私协议",
                1
            )
        }
    }

    companion object Launcher {
        fun show(activity: Activity?, listener: AgreementListener?) {
            // A null activity creates no dialog and shows nothing; the activity is set as owner so
            // the back key can finish it.
            val dialog = if (activity != null) AgreementDialog(activity) else null
            if (dialog != null) {
                dialog.setOnAgreementListener(listener)
                dialog.setOwnerActivity(activity!!)
                dialog.show()
            }
        }
    }
}
