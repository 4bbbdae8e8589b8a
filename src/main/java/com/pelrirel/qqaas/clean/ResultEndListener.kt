/*
 * When the result count ends, and unless the activity is already finishing, it opens
 * CleanStatusActivity with from_statu 5 and closes the activity, both deferred until
 * runAfterLoadGGVideo calls back.
 */
package com.pelrirel.qqaas.clean

import android.content.Intent
import app.util.PermissionUtils
import com.custom.widget.NumberProgressView

class ResultEndListener(val activity: CacheResultActivity) : NumberProgressView.EndListener {
    override fun onEnd() {
        if (activity.isFinishing) {
            return
        }
        PermissionUtils.runAfterLoadGGVideo(activity) {
            activity.startActivity(Intent(activity, CleanStatusActivity::class.java).apply {
                putExtra("from_statu", 5)
            })
            activity.finish()
        }
    }
}
