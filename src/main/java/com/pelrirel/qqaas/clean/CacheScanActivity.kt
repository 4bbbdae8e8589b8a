/*
 * Runs a scan screen. Unless a clean was recorded in the last five minutes, it slides in an image
 * and counts a number view to the stored cache size, then fills four category rows with random
 * sizes and opens CacheResultActivity. The handler carries one message from initView to update,
 * which starts the three-second animations. onCleanNotify saves the time that the five-minute
 * check reads, so a recent clean sends the user straight to CleanStatusActivity with from_statu 5.
 */
package com.pelrirel.qqaas.clean

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.event.MessageEvent
import com.custom.widget.NumberProgressView
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R
import com.umeng.analytics.MobclickAgent
import app.common.util.OvalAnimator
import app.util.common.PreferenceUtil
import app.common.util.SizeFormatter
import app.common.util.SpManager
import app.settings.SettingsManager
import java.util.Date
import org.greenrobot.eventbus.EventBus

class CacheScanActivity : BaseActivity() {

    /**
     * These four sizes are set once in initView and shown as text only after the scan count ends.
     */
    var cacheOne: Long = 0
    var cacheTwo: Long = 0
    var cacheThree: Long = 0
    var cacheFour: Long = 0
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, and any
     * message it gets runs update, whatever its content.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            update()
        }
    }
    override fun getLayoutId() = 2131427415

    override fun onCleanNotify() {
        // Stores the time that the five-minute check in initView reads back, then posts a notify
        // event.
        SpManager.getInstance().putLong("wx_time", Date().time)
        EventBus.getDefault().post(MessageEvent.getInstance("notifi"))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Swallowing the back key, both down and up, leaves the back layout and the start button
        // as the only ways out of the scan.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            return true
        }
        return super.dispatchKeyEvent(event)
    }
    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this@CacheScanActivity, "paqlds_wxzq")
        PreferenceUtil.put("isFirst", true)
        PreferenceUtil.put("isFirst1", true)
        PreferenceUtil.put("isFirst2", true)
        //五分钟内清理过则直接跳转
        if (Date().time - SpManager.getInstance().getLong("wx_time") < 5 * 60 * 1000) {
            startActivity(Intent(this@CacheScanActivity, CleanStatusActivity::class.java).apply {
                putExtra("from_statu", 5)
            })
            finish()
        } else {
            // The message is queued rather than run now, so update runs after initView returns,
            // and the four sizes below are set before the end listener can read them.
            postUpdate()
            // Each size is 10 MiB plus up to 5 MiB at random, so it falls in [10485760, 15728640)
            // bytes. For example, a random value of 0.5 adds 2621440, giving 13107200 bytes.
            cacheOne = 1024L * 1024 * 10 + (Math.random() * 1024 * 1024 * 5).toLong()
            cacheTwo = 1024L * 1024 * 10 + (Math.random() * 1024 * 1024 * 5).toLong()
            cacheThree = 1024L * 1024 * 10 + (Math.random() * 1024 * 1024 * 5).toLong()
            cacheFour = 1024L * 1024 * 10 + (Math.random() * 1024 * 1024 * 5).toLong()
            // These oval animations keep running until the scan end listener hides the views.
            OvalAnimator.start(findViewById(R.id.iv_oval))
            OvalAnimator.start(findViewById(R.id.iv_oval_one))
            OvalAnimator.start(findViewById(R.id.iv_oval_two))
            OvalAnimator.start(findViewById(R.id.iv_oval_3))
            OvalAnimator.start(findViewById(R.id.iv_oval_4))
            findViewById<RelativeLayout>(R.id.rl_deep_back).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.tv_start_clear).setOnClickListener {
                startActivity(Intent(this@CacheScanActivity, CacheResultActivity::class.java))
                finish()
            }
        }
    }

    fun postUpdate() {
        val msg = Message()
        msg.obj = 1
        handler.sendMessage(msg)
    }
    /**
     * 更新 textview的显示内容
     */
    private fun update() {
        //平移动画
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            0.0f
        )
        // The image slides in from one of its own widths to the left, over the same three seconds
        // as the number count. fillAfter keeps it in its end place.
        anim.duration = 3 * 1000L
        anim.fillAfter = true
        findViewById<ImageView>(R.id.iv_yy_bg).startAnimation(anim)
        findViewById<NumberProgressView>(R.id.tv_wc_size).apply {
            duration = 3 * 1000L
            setNumberString((SettingsManager.getInstance().cacheSize).toString())
        }

        // The isFinishing guard skips the view updates and a second launch of the result screen if
        // the back layout or the start button already closed this activity.
        findViewById<NumberProgressView>(R.id.tv_wc_size).setOnEndLisenter {
            if (isFinishing) {
                return@setOnEndLisenter
            }
            findViewById<LinearLayout>(R.id.ll_total_cache).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_cache_one).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_cache_two).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_cache_3).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_cache_4).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_oval).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_oval_one).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_oval_two).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_oval_3).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_oval_4).visibility = View.INVISIBLE

            // The total shows the stored cache size with an M suffix, while each row shows
            // SizeFormatter output for its byte count, so the total is not the sum of the rows.
            findViewById<TextView>(R.id.tv_total_cache).setText(SettingsManager.getInstance().cacheSize.toString() +"M")
            findViewById<TextView>(R.id.tv_cache).setText(SizeFormatter.format(cacheOne))
            findViewById<TextView>(R.id.tv_cache_two).setText(SizeFormatter.format(cacheTwo))
            findViewById<TextView>(R.id.tv_cache_3).setText(SizeFormatter.format(cacheThree))
            findViewById<TextView>(R.id.tv_cache_4).setText(SizeFormatter.format(cacheFour))
            startActivity(Intent(this, CacheResultActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any message still queued, so update cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Posts show on every pause, including the pause that comes before this screen finishes.
        EventBus.getDefault().post(MessageEvent.getInstance("show"))
    }
}
