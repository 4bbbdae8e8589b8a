/*
 * Hosts a bottom bar of five tabs, each showing one fragment in fragmentContainer. initView first
 * takes up any fragments the fragment manager restored, makes sure a home fragment exists and
 * shows it through setupDefaultTab. It then wires one click listener per tab. Each listener runs
 * the same sequence in one transaction: hide every cached fragment, clear all tab styles, add its
 * own fragment on first use or show the cached one, highlight its tab and commit. The five
 * nullable fragment fields are the state that hideFragments, the listeners and setupDefaultTab
 * share. A back press finishes only as a second press within two seconds, and each intent received
 * in onCreate or onNewIntent closes a splash activity left in ActivityStack.
 */
package com.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.manager.activity.ActivityStack
import com.ui.main.base.BaseActivity
import com.pelrirel.qqaas.clean.HomeFragment
import com.pelrirel.qqaas.diary.DiscoverFragment
import com.pelrirel.qqaas.flashlight.FlashlightFragment
import com.pelrirel.qqaas.nnmmk.cartoon.CartoonFragment
import com.ui.main.user.settings.SettingsFragment
import com.gm.clear.daily.R
import com.gm.clear.daily.ui.splash.SplashActivityZs
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseActivity(){



    /**
     * Each cached tab fragment stays null until its tab is first opened or a restored instance is
     * picked up; once set, it is hidden and shown but never replaced.
     */
    private var homeFragment: HomeFragment? = null
    private var discoverFragment: DiscoverFragment? = null

    private var cartoonFragment: CartoonFragment? = null
    private var flashlightFragment: FlashlightFragment? = null

    private var settingsFragment: SettingsFragment? = null

    private var lastBackPressTime = 0L // 上次点击返回键的时间

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // Tabs restored after a recreation are taken up again, so none is added a second time.
        for (f in supportFragmentManager.fragments) when (f) {
            is HomeFragment -> homeFragment = f
            is CartoonFragment -> cartoonFragment = f
            is DiscoverFragment -> discoverFragment = f
            is FlashlightFragment -> flashlightFragment = f
            is SettingsFragment -> settingsFragment = f
        }
        // From here on homeFragment is non-null, so setupDefaultTab can unwrap it with !! and the
        // first tab's listener always takes its show branch.
        if (homeFragment==null){
            homeFragment  = HomeFragment()
        }
        setupDefaultTab()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
                // A tap on the tab already shown returns at once, so nothing is shown again and no
                // empty transaction is committed; isSelected serves as the record of the current
                // tab.
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return@setOnClickListener
                val ft = supportFragmentManager.beginTransaction()
                // Every cached fragment is hidden first, the target included, and the target is
                // then shown in the same transaction, so only the target among the cached
                // fragments is visible after commit.
                hideFragments(ft)
                resetTabStyles()
                // 设置文字颜色为黑色（状态栏）
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                // Logs an analytics event on each tab switch; all five listeners pass the same
                // event id.
                MobclickAgent.onEvent(this, "qlzq")


                if (homeFragment ==null){
                    homeFragment  = HomeFragment()
                    // The add is only queued in ft and takes effect when ft.commit() runs at the
                    // end of the listener.
                    ft.add(R.id.fragmentContainer,homeFragment!!)
                }else{
                    ft.show(homeFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.green_500))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.vc_tab_2_2)
                // The tab is marked selected here, so a quick second tap already hits the early
                // return above.
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                ft.commit()
            }
            findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
                // Same sequence as the first tab, for cartoonFragment; the remaining listeners
                // repeat it for discoverFragment, flashlightFragment and settingsFragment with
                // their own views and icons.
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return@setOnClickListener
                val ft = supportFragmentManager.beginTransaction()
                hideFragments(ft)
                resetTabStyles()
                // 设置文字颜色为黑色（状态栏）
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                MobclickAgent.onEvent(this, "qlzq")


                if (cartoonFragment ==null){
                    cartoonFragment  = CartoonFragment()
                    ft.add(R.id.fragmentContainer, cartoonFragment!!)
                }else{
                    ft.show(cartoonFragment!!)
                }
                findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.green_500))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.vc_tab2_2)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                ft.commit()
            }
            findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
                if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return@setOnClickListener
                val ft = supportFragmentManager.beginTransaction()
                hideFragments(ft)
                resetTabStyles()
                // 设置文字颜色为黑色（状态栏）
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                MobclickAgent.onEvent(this, "qlzq")


                if (discoverFragment ==null){
                    discoverFragment  = DiscoverFragment()
                    ft.add(R.id.fragmentContainer, discoverFragment!!)
                }else{
                    ft.show(discoverFragment!!)
                }
                findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.green_500))
                findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.vc_tab3_2)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                ft.commit()
            }
            findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) return@setOnClickListener
                val ft = supportFragmentManager.beginTransaction()
                hideFragments(ft)
                resetTabStyles()
                // 设置文字颜色为黑色（状态栏）
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                MobclickAgent.onEvent(this, "qlzq")


                if (flashlightFragment ==null){
                    flashlightFragment  = FlashlightFragment()
                    ft.add(R.id.fragmentContainer, flashlightFragment!!)
                }else{
                    ft.show(flashlightFragment!!)
                }
                findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.green_500))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.vc_tab_4_2)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                ft.commit()
            }
            findViewById<LinearLayout>(R.id.ll_five).setOnClickListener {
                if (findViewById<LinearLayout>(R.id.ll_five).isSelected) return@setOnClickListener
                val ft = supportFragmentManager.beginTransaction()
                hideFragments(ft)
                resetTabStyles()
                // 设置文字颜色为黑色（状态栏）
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                MobclickAgent.onEvent(this, "qlzq")


                if (settingsFragment ==null){
                    settingsFragment  = SettingsFragment()
                    ft.add(R.id.fragmentContainer, settingsFragment!!)
                }else{
                    ft.show(settingsFragment!!)
                }
                findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.green_500))
                findViewById<ImageView>(R.id.iv_five).setImageResource(R.drawable.vc_tab5_2)
                findViewById<LinearLayout>(R.id.ll_five).isSelected = true
                ft.commit()
            }

    }

    private val handler = Handler()

    /**
     * Exit needs two presses within 2000 ms, and because lastBackPressTime starts at 0 the first
     * press always shows the toast. Example: a press at 10000 ms stores 10000; a press at 11500
     * gives 1500, not over 2000, so finish() runs; a press at 12500 instead gives 2500, shows the
     * toast again and restarts the window.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime > 2000) { // 超过2秒
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun initData() {
    }


    // ========== 生命周期方法 ==========
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes a splash activity still held in ActivityStack once this activity is created.
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every callback and message still queued on handler, so none of them runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to an existing instance closes a lingering splash activity the same
        // way onCreate does.
        handleIntent(intent)
    }


    private fun handleIntent(intent: Intent?) {
        val splashAct = ActivityStack.getInstance().getActivity(SplashActivityZs::class.java)
        splashAct?.let {
            // An activity that is already finishing is skipped, so finish is not called on it a
            // second time.
            if (!splashAct.isFinishing){
                splashAct.finish()
            }
        }
    }



    // 隐藏所有 Fragment 的辅助方法
    private fun hideFragments(ft: FragmentTransaction) {
        // Null fields are skipped, so a tab never opened has nothing to hide; the caller still has
        // to commit ft.
        homeFragment?.let { ft.hide(it) }
        discoverFragment?.let { ft.hide(it) }
        cartoonFragment?.let { ft.hide(it) }
        flashlightFragment?.let { ft.hide(it) }
        settingsFragment?.let { ft.hide(it) }
    }

    // 设置默认显示第一个标签
    private fun setupDefaultTab() {
        // 设置文字颜色为黑色（状态栏）
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // 显示默认Fragment（首页）
        // A restored home is shown again and the other tabs hidden, as on a first start.
        supportFragmentManager.beginTransaction()
            .apply { if (homeFragment!!.isAdded) { hideFragments(this); show(homeFragment!!) } else add(R.id.fragmentContainer, homeFragment!!) }
            .commit()

        // 初始化第一个标签的样式
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        // Only the first tab's views are highlighted here, and resetTabStyles is not called on
        // this path, so the other tabs keep their current style.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.green_500))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.vc_tab_2_2)
    }

    // 重置所有标签的样式
    private fun resetTabStyles() {
        // 取消所有标签的选中状态
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        // Clearing the selected flag on all five tabs re-arms each listener's early return before
        // one tab is marked again.
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false

        // 重置文字颜色为默认颜色
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.gray_800))
        // All tabs go back to gray_800 text; the calling listener then recolours its own tab to
        // green_500.
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.gray_800))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.gray_800))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.gray_800))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.gray_800))

        // 重置图标为普通状态
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.vc_tab_2)
        // Each icon returns to its plain drawable, the counterpart of the highlighted one a
        // listener sets.
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.vc_tab2)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.vc_tab3)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.vc_tab_4)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.drawable.vc_tab5)
    }
}
