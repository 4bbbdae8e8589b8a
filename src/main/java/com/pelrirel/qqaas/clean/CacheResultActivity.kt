/*
 * Shows a banner and counts a number view down from the stored cache size to zero over three
 * seconds. When the count ends, ResultEndListener opens CleanStatusActivity and closes this
 * screen.
 */
package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.KeyEvent
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.custom.widget.NumberProgressView
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R
import app.common.util.AdHelper
import app.settings.SettingsManager

class CacheResultActivity : BaseActivity() {

    override fun getLayoutId() = 2131427416

    override fun onCleanNotify() {
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true for back events, both down and up, stops the hardware back key from
        // reaching onBackPressed. The screen then leaves only through the end listener.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initView(savedInstanceState: Bundle?) {
        AdHelper.showBanner(this, findViewById<RelativeLayout>(R.id.rl_we_chat_clear))
        findViewById<NumberProgressView>(R.id.natv).apply {
            duration = 3 * 1000L
            animateFromTo((SettingsManager.getInstance().cacheSize).toString(), "0")
        }
        findViewById<NumberProgressView>(R.id.natv).setOnEndLisenter(ResultEndListener(this@CacheResultActivity))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Glide.with(this).pauseRequests()
    }

}
