package common.widget.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.gm.clear.daily.R

import app.dialog2.AnimatedDialog
import app.ext.setClickListener

/**
 * Tells of a newer version [versionId] and what it brings; 立即更新 opens [downloadUrl]. When
 * [mustUpdate] there is no way to close it: no 以后再说, and 立即更新 leaves it open.
 */
class UpdateDialog(
    context: Context,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : AnimatedDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        val later = findViewById<TextView>(R.id.tv_cancel)
        later.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        setClickListener(later) { dismiss() }
        setClickListener(findViewById(R.id.tv_sure)) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) {
                dismiss()
            }
        }
    }
}
