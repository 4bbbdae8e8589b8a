/*
 * Runs a boost screen that counts a number view from 0 to 100 percent over four seconds while a
 * four-tick timer runs. When the timer completes, the stored speed drops by a random offset,
 * speed_time is saved, and CleanStatusActivity opens with from_statu 3. Pausing disposes the timer
 * and resuming restarts it from zero. Back and the stop controls dispose it and leave without
 * changing speed.
 */
package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.custom.widget.NumberProgressView
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R
import app.common.util.AdHelper
import app.util.common.ClickHelper
import app.util.common.PreferenceUtil
import app.settings.SettingsManager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class SpeedUpActivity : BaseActivity() {
    override fun getLayoutId() = 2131427411

    override fun onCleanNotify() {

    }
    override fun initView(savedInstanceState: Bundle?) {
        AdHelper.showBanner(this, findViewById<RelativeLayout>(R.id.rl_waste))
        AdHelper.setAdEnabled(this, false)
        PreferenceUtil.put("isFirst", true)
        PreferenceUtil.put("isFirst1", true)
        ClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.rl_waste), ClickHelper.ClickListener { onBackPressed() })
        ClickHelper.setClickListener(findViewById<TextView>(R.id.tv_stop), ClickHelper.ClickListener { onBackPressed() })
        // nextInt(9) gives 0 to 8, so the offset is 3 to 11. It is picked once here, so a
        // restarted countdown subtracts the same amount.
        speedOffset = 3 + Random.nextInt(9)
        findViewById<NumberProgressView>(R.id.tv_speedup).apply {
            duration = 4 * 1000L
            animateFromTo("0", "100")
            setPostfixString("%")
        }
        startCountdown()
    }
     var speedOffset = 0

    var exiting: Boolean = false
    fun startCountdown() {
        //倒计时结束后扣减速度值并跳转
        timerSubscription = Flowable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(TickConsumer.instance)
                .doOnComplete(Action {
                    findViewById<TextView>(R.id.tv_stop).setVisibility(View.GONE)
                    SettingsManager.getInstance().speed = SettingsManager.getInstance().speed - speedOffset

                    PreferenceUtil.put("speed_time", System.currentTimeMillis())
                    finishAndOpen()
                })
                .subscribe()
    }

    var timerSubscription: Disposable?=null
    fun finishAndOpen() {
        startActivity<CleanStatusActivity>("from_statu" to 3)
        exiting = false
        timerSubscription?.dispose()
        finish()
    }

    override fun onBackPressed() {
        if (exiting) {
            return
        }
        timerSubscription?.dispose()
        super.onBackPressed()
    }
    override fun onPause() {
        super.onPause()
        // Leaving before the timer ends disposes it, so speed is not reduced and speed_time is not
        // written until the screen comes back and the countdown starts again.
        timerSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Only a disposed timer is restarted. On the first resume after initView the timer is
        // still live, so no second countdown starts.
        if (timerSubscription?.isDisposed == true && !isFinishing) startCountdown()
    }
}
