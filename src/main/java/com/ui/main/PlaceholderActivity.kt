/*
 * Shows activity_placeholder, with empty view and data setup.
 */
package com.ui.main

import android.os.Bundle
import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity

class PlaceholderActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_placeholder

    override fun initView(savedInstanceState: Bundle?) {
        // 空实现
    }

    override fun initData() {
        // 空实现
    }

}
