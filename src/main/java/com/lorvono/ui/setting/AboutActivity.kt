/*
 * Fills the shared title bar, makes back finish the page, and shows the app name with the version
 * name on a second line.
 */
package com.lorvono.ui.setting

import android.view.View
import android.widget.TextView

import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity

import common.util.tools.AppInfoUtils

/**
 * 关于我们: the app's name and version.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // For example, version name 1.2.0 shows as "V 1.2.0" under the name.
        findViewById<TextView>(R.id.tv_about).text = getString(R.string.app_name) + "\nV " + AppInfoUtils.getVersionName()
    }
}
