/*
 * Settings screen showing the app version, a switch stored in SettingsManager, and rows that open
 * agreement pages, the about and feedback screens, an update check, account cancellation and
 * consent revocation. The switch and every row run their action inside
 * PermissionUtils.runAfterLoadGG, and most rows first log an analytics event. Account cancellation
 * passes through two CancelAccountDialog steps and revocation through one RevokeConsentDialog.
 * Either final confirmation posts exitRunnable on exitHandler for 3000 ms later, and that runnable
 * clears the switch state and the consent flag and then exits the app. The update check fetches a
 * remote config in a coroutine and shows either an UpdateDialog or a toast.
 */
package com.lorvono.ui.setting

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.ui.main.base.BaseActivity
import com.data.bean.ConfigRequest
import com.data.bean.UpdateInfo
import com.gm.clear.daily.R
import com.google.gson.Gson

import com.umeng.analytics.MobclickAgent

import common.config.store.PrivacyConsent
import app.settings.SettingsManager
import app.util.PermissionUtils
import common.net.api.ApiServiceBuilder
import common.util.tools.AppInfoUtils
import common.util.tools.AppManager
import common.util.tools.ChannelUtils
import app.util.common.AppToast
import common.util.tools.SettingItemHelper
import common.util.tools.StatusBarUtils
import common.util.tools.VersionComparator
import common.web.agreement.helper.AgreementHelper
import app.dialog2.CancelAccountDialog
import app.dialog2.RevokeConsentDialog
import common.widget.dialog.UpdateDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {

    /**
     * Replaced with a new dialog each time the check finds a newer version.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * First cancellation step, built with argument 0 on first use and then reused; its listener is
     * set again before every show.
     */
    private var accountUnregistDialog: CancelAccountDialog? = null
    /**
     * Second cancellation step, built with argument 1 and opened only by the first step's confirm.
     */
    private var cancelAccountDialog: CancelAccountDialog? = null
    private var deleteUserDialog: RevokeConsentDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Main-thread handler that holds the delayed exitRunnable posted by both exit confirmations.
     */
    private var exitHandler = Handler(Looper.getMainLooper())

    // 关闭开关、撤销隐私同意后退出应用
    private val exitRunnable: Runnable = object : Runnable {
        override fun run() {
            // Clearing everything first means that if a confirmation was tapped twice and two
            // runnables are pending, only the first one runs.
            exitHandler.removeCallbacksAndMessages(null)
            val settingsManager = SettingsManager.getInstance()
            // Resetting the switch and the consent flag before exiting makes the next launch read
            // both as false.
            settingsManager.checkedState = false
            PrivacyConsent.setAgreed(false)
            AppManager.getInstance().exitApp()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_appsale
    }

    override fun initData(bundle: Bundle?) {
        val layout = findViewById<RelativeLayout>(R.id.rl_pro_top)
        StatusBarUtils.applyTopInset(this, layout)
        StatusBarUtils.setLightStatusBar(this, false)

        val view = findViewById<TextView>(R.id.tv_version)
        // For example, a version name of 2.1.0 is shown as "V 2.1.0".
        view.text = "V " + AppInfoUtils.getVersionName()

        val button = findViewById<ImageButton>(R.id.iv_check)
        val settingsManager = SettingsManager.getInstance()
        // The switch starts from the stored state, not from the layout default.
        button.isSelected = settingsManager.checkedState
        PermissionUtils.setClickListener(
            button
        ) {
            PermissionUtils.runAfterLoadGG(
                this
            ) {
                // The selection flips first and the new value is then persisted. For example, a
                // selected switch becomes unselected and checkedState is saved as false.
                button.isSelected = !button.isSelected
                settingsManager.checkedState = button.isSelected
            }
        }

        // 统一处理item点击事件
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_update1), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "jcgx")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    checkUpdate()
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_invite1), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "yhxy")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    // The key chooses which agreement to load and the second argument is the title
                    // passed along with it.
                    AgreementHelper.openAgreement(this@SettingActivity, "user_agreement", "用户协议")
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_gywm), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "gywm")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    this@SettingActivity.startActivity<AboutActivity>()
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_yjfk), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "yjfk")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    this@SettingActivity.startActivity<FeedbackActivity>()
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_ys), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "ysxy")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    AgreementHelper.openAgreement(this@SettingActivity, "privacy_agreement", "隐私协议")
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_account_unregist), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "zhzx")
                PermissionUtils.runAfterLoadGG(
                    this@SettingActivity
                ) {
                    // Created lazily so repeated taps reuse one dialog instance.
                    if (accountUnregistDialog == null) {
                        accountUnregistDialog = CancelAccountDialog(
                            this@SettingActivity,
                            0
                        )
                    }
                    // Confirming this first step does not cancel anything by itself. It only opens
                    // the second dialog through showCancelAccountDialog.
                    accountUnregistDialog!!.setListener(object : CancelAccountDialog.CancelListener {
                        override fun onConfirm() {
                            showCancelAccountDialog()
                        }
                    })
                    accountUnregistDialog!!.show()
                }
            }
        })
        // This row and the next one log no analytics event before opening their page.
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_sdk), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    AgreementHelper.openAgreement(
                        this@SettingActivity,
                        "sdk_list_agreement",
                        "第三方SDK列表"
                    )
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_detailed), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    AgreementHelper.openAgreement(
                        this@SettingActivity,
                        "detailed_list_agreement",
                        "收集个人信息明示清单"
                    )
                }
            }
        })
        SettingItemHelper.bindItemClick(findViewById(R.id.rl_delete_user), object : SettingItemHelper.ItemClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingActivity, "cxxy")
                PermissionUtils.runAfterLoadGG(this@SettingActivity) {
                    // Created on first use and reused afterwards, like the cancellation dialogs.
                    if (deleteUserDialog == null) {
                        deleteUserDialog =
                            RevokeConsentDialog(this@SettingActivity)
                    }
                    deleteUserDialog!!.setListener(object : RevokeConsentDialog.RevokeListener {
                        override fun onConfirm() {
                            Toast.makeText(
                                this@SettingActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT
                            ).show()
                            // The 3000 ms delay matches the 3 s stated in the toast, giving the
                            // message time to show before the app exits.
                            exitHandler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    deleteUserDialog!!.show()
                }
            }
        })
    }

    @RequiresApi(23)
    override fun initView() {
        // The back icon only finishes this screen; nothing is saved here, because the switch
        // persists its state on each tap.
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any callbacks pending on mainHandler when the screen goes away.
        mainHandler.removeCallbacksAndMessages(null)
    }

    // 从服务端读取版本配置，有新版本时弹出更新对话框
    private fun checkUpdate() {
        // The request names the app source, the install channel and the config key whose value
        // holds the version information.
        val request = ConfigRequest()
        request.appSource = "YOUR_APP_SOURCE"
        request.channelName = ChannelUtils.getChannelName(this)
        request.configKey = "version_message_info"
        // Runs on the main dispatcher so the dialog and toasts can be shown directly from the
        // coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = ApiServiceBuilder(2).build()
                val response = apiService.fetchConfig(request)
                // Any response code other than 200 is treated like missing data and ends in the
                // up-to-date toast.
                val updateData = if (response.code == 200) response.data else null
                val configValue = updateData?.configValue
                if (updateData != null && configValue?.isNotEmpty() == true) {
                    // The config value is a JSON string parsed into UpdateInfo.
                    val config = Gson().fromJson(configValue, UpdateInfo::class.java)
                    // A status other than 1 means no update is offered, so the user sees the
                    // up-to-date message.
                    if (updateData.status == 1) {
                        // When versionId is absent, this branch ends without showing either a
                        // dialog or a toast.
                        if (config?.versionId != null) {
                            val localVersion = AppInfoUtils.getVersionName()
                            val remoteVersion = config.versionId!!
                            // The local version goes first and the remote second. A dialog appears
                            // only when the comparator reports the remote one as newer.
                            if (VersionComparator.isNewerVersion(localVersion, remoteVersion)) {
                                // Each field is force-unwrapped, so a missing body, URL or
                                // mustUpdate flag throws here, and the catch below turns that into
                                // the up-to-date toast.
                                updateDialog = UpdateDialog(this@SettingActivity,
                                    config.versionId!!,
                                    config.versionBody!!,
                                    config.downloadUrl!!,
                                    config.mustUpdate!!
                                )
                                updateDialog!!.show()
                            } else {
                                AppToast.showMessage("您已是最新版本")
                            }
                        }
                    } else {
                        AppToast.showMessage("您已是最新版本")
                    }
                } else {
                    AppToast.showMessage("您已是最新版本")
                }
            } catch (e: Exception) {
                AppToast.showMessage("您已是最新版本")
            }
        }
    }

    /**
     * Called from the first cancellation dialog's confirm.
     */
    fun showCancelAccountDialog() {
        if (cancelAccountDialog == null) {
            cancelAccountDialog = CancelAccountDialog(
                this,
                1
            )
        }
        // The listener is set again on every show. Confirming triggers the same delayed exit as
        // revoking consent.
        cancelAccountDialog!!.setListener(object : CancelAccountDialog.CancelListener {
            override fun onConfirm() {
                Toast.makeText(this@SettingActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(exitRunnable, 3000)
            }
        })
        cancelAccountDialog!!.show()
    }
}
