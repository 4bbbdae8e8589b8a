package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.util.OvalAnimator
import com.custom.widget.NumberProgressView
import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity
import org.jetbrains.anko.startActivity

/**
 * The cleaning screens' common run: the counter goes from [counter]'s start to its end in 3 s, then
 * [onCleaned] records the result and CleanStatusActivity opens with [fromStatu]. Leaving before the
 * end changes nothing.
 */
abstract class CleaningActivity(private val title: String, private val fromStatu: Int) : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_cleaning

    /** The counter's start, end and unit. */
    abstract fun counter(): Triple<String, String, String>

    open fun onCleaned() {}

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        OvalAnimator.start(findViewById(R.id.iv_oval))
        val (from, to, unit) = counter()
        findViewById<NumberProgressView>(R.id.tv_progress).apply {
            duration = 3 * 1000L
            setPostfixString(unit)
            setOnEndLisenter {
                if (isFinishing) return@setOnEndLisenter
                onCleaned()
                this@CleaningActivity.startActivity<CleanStatusActivity>("from_statu" to fromStatu)
                finish()
            }
            animateFromTo(from, to)
        }
    }
}
