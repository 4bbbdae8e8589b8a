package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.settings.SettingsManager
import com.gm.clear.daily.R
import com.ui.main.base.BaseActivity
import org.jetbrains.anko.startActivity
import kotlin.random.Random

/**
 * The deep clean list: WeChat clean (with a new cacheSize each time the page opens), the three
 * media cleans by file_type, and music clean.
 */
class DeepCleanActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_deep_clean

    override fun initView(savedInstanceState: Bundle?) {
        SettingsManager.getInstance().cacheSize = 50 + Random.nextInt(150)
        findViewById<TextView>(R.id.tv_wechat_size).text = "${SettingsManager.getInstance().cacheSize}M"
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<View>(R.id.rl_wechat).setOnClickListener { startActivity<CacheScanActivity>() }
        mapOf(R.id.rl_media to 1, R.id.rl_photo to 2, R.id.rl_video to 3).forEach { (id, type) ->
            findViewById<View>(id).setOnClickListener { startActivity<WasteFileActivity>("file_type" to type) }
        }
        findViewById<View>(R.id.rl_music).setOnClickListener { startActivity<WasteMusicActivity>() }
    }
}
