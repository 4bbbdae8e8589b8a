/*
 * Consent is checked when the view is set up. A stored agreement goes straight to MainActivity;
 * otherwise AgreementDialog decides, and agreeing stores consent before MainActivity opens.
 */
package com.gm.clear.daily.ui.splash

import android.content.Intent

import app.agreement.AgreementDialog
import com.gm.clear.daily.R
import com.ui.main.MainActivity
import com.ui.main.base.BaseActivity
import common.config.store.PrivacyConsent

/**
 * The launcher: asks for consent once, then opens MainActivity, which closes this screen.
 */
class SplashActivityZs : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_splash

    override fun initView() {
        if (PrivacyConsent.isAgreed()) {
            openMain()
            return
        }
        AgreementDialog.show(this, object : AgreementDialog.AgreementListener {
            override fun onAgree() {
                PrivacyConsent.setAgreed(true)
                openMain()
            }

            override fun onDisagree() {
                // Declining only closes the splash, and no consent is recorded.
                finish()
            }
        })
    }

    private fun openMain() {
        // This screen is not finished here.
        startActivity(Intent(this, MainActivity::class.java))
    }
}
