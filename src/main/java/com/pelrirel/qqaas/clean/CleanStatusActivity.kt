package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity

/**
 * The end page of every cleaning job; "from_statu" names the job: 1 quick clean, 2 rubbish,
 * 3 speed-up, 4 battery repair, 5 WeChat clean.
 */
class CleanStatusActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_clean_status

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_status).text = when (intent.getIntExtra("from_statu", 0)) {
            1 -> "清理完成，手机很安全"
            2 -> "垃圾已清理"
            3 -> "加速完成，内存已释放"
            4 -> "电池修复完成"
            5 -> "微信垃圾已清理"
            else -> "清理完成"
        }
    }
}
