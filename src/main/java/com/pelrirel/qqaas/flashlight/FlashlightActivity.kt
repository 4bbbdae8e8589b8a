/*
 * Turns the device torch on and off through CameraManager from one switch image, and keeps a local
 * torchOn flag plus the glow image and switch icon in step with it. initViews binds the clicks
 * first, then gets the camera service and the first camera id. The click handler reads
 * cameraManager and cameraId only when tapped, so it works only if that lookup succeeded. Going
 * back, whether by the system back action or the back view's click, tries to turn the torch off
 * before the screen finishes.
 */
package com.pelrirel.qqaas.flashlight

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R
import core.ad.util.runAfterLoadGG
import app.util.common.ClickHelper
import app.util.common.PreferenceUtil
import app.ui.helper.StatusBarHelper
import core.lib.util.toast

class FlashlightActivity : BaseActivity() {
    /**
     * Only changes made on this screen update this flag; it starts false and is never read from
     * the system.
     */
    private var torchOn = false
    private var cameraManager: CameraManager? = null
    private var cameraId: String? = null

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setStatusBarMode(this, true)
        PreferenceUtil.put("isFirst", true);
        PreferenceUtil.put("isFirst3", true);
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.iv_flash_switch), object : ClickHelper.OnClickListener {
            override fun onClick() {

                runAfterLoadGG(this@FlashlightActivity) { }


                // Local copies of the mutable fields let Kotlin smart-cast them inside the null
                // and empty checks below.
                val camManager = cameraManager
                val cameraId = cameraId
                // A device without the flash feature and a failed camera lookup both end in the
                // same unsupported toast.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    if (camManager != null && !cameraId.isNullOrEmpty()) {
                        try {
                            // The images and the flag change only after setTorchMode returns, so
                            // if it throws, the catch shows a failure toast and the state is left
                            // as it was.
                            if (torchOn) {
                                camManager.setTorchMode(cameraId, false)
                                findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_flash_switch).setImageResource(R.mipmap.app_sdt1)
                                torchOn = false
                            } else {
                                camManager.setTorchMode(cameraId, true)
                                findViewById<ImageView>(R.id.iv_light).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_flash_switch).setImageResource(R.mipmap.app_sdt2)
                                torchOn = true
                            }
                        } catch (e: Exception) {
                            "手电筒切换失败".toast()
                        }
                    } else {
                        "该设备不支持手电筒功能".toast()
                    }
                } else {
                    "该设备不支持手电筒功能".toast()
                }
            }
        })

        // This runs later in initViews than the click binding, but before any click can be
        // handled.
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        try {
            // Uses the first camera id only; an empty list or a null manager throws here and the
            // error is swallowed, so cameraId stays null and later taps show the unsupported
            // toast.
            cameraId = cameraManager!!.cameraIdList[0]
        } catch (e: Exception) {
        }


        // Starts in the off look, matching the initial torchOn value of false.
        findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_flash_switch).setImageResource(R.mipmap.app_sdt1)
    }

    override fun getLayoutId() = R.layout.app_activity_flashlight

    /**
     * Sends torch-off whether or not torchOn is set, ignores any failure, and then always finishes
     * through super.
     */
    override fun onBackPressed() {

        val camManager = cameraManager
        val cameraId = cameraId
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (camManager != null && !cameraId.isNullOrEmpty()) {
                try {
                    camManager.setTorchMode(cameraId, false)
                    findViewById<ImageView>(R.id.iv_light).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_flash_switch).setImageResource(R.mipmap.app_sdt1)
                    torchOn = false
                } catch (e: Exception) {
                }
            }
        }


        super.onBackPressed()
    }

    override fun initData() {
    }

}
