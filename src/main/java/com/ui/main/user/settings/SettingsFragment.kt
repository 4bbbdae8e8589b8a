/*
 * A tab with two rows, each opening an activity through Anko's startActivity: the calculator row
 * opens PlaceholderActivity and the settings row opens SettingActivity.
 */
package com.ui.main.user.settings

import android.view.View

import com.gm.clear.daily.R
import com.lorvono.ui.setting.SettingActivity
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.ui.main.PlaceholderActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * Tab five: the calculator and the settings page.
 */
class SettingsFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_settings

    override fun initViews() {
        requireView().findViewById<View>(R.id.rl_calculator).setOnClickListener { startActivity<PlaceholderActivity>() }
        requireView().findViewById<View>(R.id.rl_settings).setOnClickListener { startActivity<SettingActivity>() }
    }
}
