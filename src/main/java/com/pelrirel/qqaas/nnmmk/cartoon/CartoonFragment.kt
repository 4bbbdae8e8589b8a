/*
 * Fills a shared feature-display layout with a title, a message and a Lottie animation, and guards
 * its use button with a storage-permission flow that ends in PhotoPickerActivity. A tap goes to
 * checkStoragePermission, which opens the picker at once when permission is already held.
 * Otherwise a PermissionDialog appears, and its confirm runs the runtime request and then either
 * opens the picker or shows a PermissionDeniedDialog leading to settings. The animation follows
 * the lifecycle: it is paused in onPause, played in onResume and cancelled in onDestroy.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.pelrirel.qqaas.bhyyg.BaseFragment
import com.gm.clear.daily.R

import app.common.util.ClickUtils
import app.common.util.PermissionChecker
import app.common.util.ScreenUtils
import app.dialog2.PermissionDialog
import app.ui.view.dialog.ClipboardHelper
import app.ui.view.dialog.PermissionDeniedDialog
import e.r.a.b

class CartoonFragment : BaseFragment() {
    private var permissionDialog: PermissionDialog? = null
    private var settingsDialog: PermissionDeniedDialog? = null
    /**
     * Sent to PhotoPickerActivity as the "type" extra; nothing in this fragment changes it, so it
     * stays 1, the value the picker's selection handler and openEditor act on.
     */
    private var type = 1
    /**
     * Both are requested together in onConfirm, passed to n with the spread operator as varargs.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    
    override fun initViews() {
        ScreenUtils.fitView(
            requireActivity(), requireView().findViewById<LinearLayout>(
                R.id.ll_functional_display_all
            )
        )
        requireView().findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
        requireView().findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
        // The image folder is set before the JSON is loaded, so the animation's image layers are
        // looked up under display_mhl/images in the assets.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images"
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
        // ClickUtils calls onNextClick for a tap on the use button; the permission check starts
        // from there.
        ClickUtils.setClickListener(
            requireView().findViewById<TextView>(R.id.tv_functional_display_immediate_use),
            object : ClickUtils.OnClickListener {
                override fun onNextClick() {
                    checkStoragePermission()
                }
            })
    }

    @SuppressLint("CheckResult")
    fun checkStoragePermission() {
        // The same code 2 goes to PermissionChecker and to both dialogs; when it reports granted,
        // no dialog is shown.
        val isGranted = PermissionChecker(requireActivity(), 2).hasPermission()
        when {
            isGranted -> openPhotoPicker()
            else -> showPermissionRequestDialog()
        }
    }

    fun showPermissionRequestDialog(){
        // The dialog is built once and reused, but its listener is reassigned on every call, so
        // the latest closure handles confirm.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(requireActivity(), 2)
        }
        val dialog = permissionDialog!!
        dialog.listener = object : PermissionDialog.SettingListener {
            @SuppressLint("CheckResult")
            override fun onConfirm() {
                // The request result arrives in subscribe: when the emitted value's b is set the
                // picker opens, otherwise the settings dialog is shown, whether or not c is set.
                b(requireActivity())
                    .n(*permissions)
                    .subscribe { permission ->
                        when {
                            permission.b -> openPhotoPicker()
                            permission.c -> showSettingsDialog()
                            else -> showSettingsDialog()
                        }
                    }
            }
        }
        dialog.show()
    }
    fun showSettingsDialog() {
        // A new dialog replaces the stored one on every call; confirming it calls
        // ClipboardHelper.openSettings with the host activity.
        settingsDialog = PermissionDeniedDialog(this.requireActivity(), 2)
        settingsDialog?.let {
            it.setListener(object : PermissionDeniedDialog.Listener {
                override fun onConfirm() {
                    ClipboardHelper.openSettings(requireActivity())
                }
            })
            it.show()
        }
    }
    fun openPhotoPicker() {
        // The picker reads "type" to choose its selection and editor behaviour; isCameraToGallery
        // is always sent as false from here.
        val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isCameraToGallery", false)
        this.startActivity(intent)
    }

    override fun onInitDone() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The view may already be gone here, unlike in onPause and onResume.
        view?.findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with pauseAnimation in onPause, so the animation plays each time the fragment resumes.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_functional_display
    }
}
