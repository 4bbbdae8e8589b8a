/*
 * Reads the stored rubbish size and memory percent from SettingsManager once, when the view is set
 * up, and shows both in one warning text.
 */
package com.lorvono.ui.warn

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.settings.SettingsManager
import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity

/**
 * The warning page: what the phone holds now that wants cleaning.
 */
class WarnActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_warn

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val settings = SettingsManager.getInstance()
        // These values are not refreshed while the page stays open.
        findViewById<TextView>(R.id.tv_warn).text =
            "垃圾文件：${settings.rubbishSize}MB\n内存占用：${settings.speedPercent}%\n长期不清理会让手机变慢，建议及时清理"
    }
}
