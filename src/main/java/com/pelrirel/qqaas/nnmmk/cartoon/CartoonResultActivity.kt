/*
 * Shows a chosen photo next to five cartoon-style versions of it and lets the user save the one
 * they pick. Tapping a style tile sets styleIndex and calls refreshPreview. That either shows a
 * bitmap cached from an earlier request or calls processImage. processImage compresses and
 * Base64-encodes the photo and sends it to CartoonApi; the reply is decoded into the matching
 * cached bitmap field. The save button writes the original (index 0) or the cached bitmap for the
 * current index. On Android 11 and later it first passes through the all-files-access check, which
 * resumes saving in onActivityResult.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ui.main.base.BaseActivity
import com.gm.clear.daily.R

import app.util.PermissionUtils

import app.image.cartoon.common.CartoonApi
import app.image.cartoon.common.ErrorDialog
import app.image.cartoon.common.ImageEncoder
import app.image.cartoon.common.ImageUtils
import app.image.cartoon.common.LoadingDialog
import app.image.cartoon.common.ResultCallback

import app.util.common.ClickHelper
import app.ui.helper.StatusBarHelper
import app.ui.helper.ToastHelper

import i.a.a.a
import i.a.a.d_2

import java.io.File

/**
 * An activity holding per-style result state; styleIndex selects which cached bitmap is previewed,
 * requested or saved.
 */
class CartoonResultActivity : BaseActivity() {

    /**
     * Source image location from the launching intent, used for the original preview, compression
     * and saving at index 0.
     */
    private var imageUri: String? = null

    /**
     * Selected style from 0 to 5, where 0 means the unprocessed original; it is read again when an
     * asynchronous result arrives.
     */
    private var styleIndex = 0

    /**
     * The five style bitmaps below act as a cache for indices 1 to 5; a null entry means that
     * style has not yet produced a result, so refreshPreview will request it.
     */
    private var firstStyleBitmap: Bitmap? = null

    private var secondStyleBitmap: Bitmap? = null

    private var thirdStyleBitmap: Bitmap? = null

    private var fourthStyleBitmap: Bitmap? = null

    private var fifthStyleBitmap: Bitmap? = null

    /**
     * Created lazily by showLoadingDialog and reused for every later request.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Readable from outside but only assigned in initView.
     */
    var type = 1
        private set

    override fun getLayoutId(): Int {
        return 2131427499
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTransparentStatusBar(this, findViewById<RelativeLayout>(R.id.rl))

        // Falls back to 1 when the intent has no "type" extra.
        type = intent.getIntExtra("type", 1)

        imageUri = intent?.getStringExtra("imageUri")

        // The original image is loaded into both the main preview and the original-image tile, so
        // index 0 needs no network request.
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture))

        Glide.with(this)
            .load(imageUri)
            .placeholder(2131492868)
            .into(findViewById<ImageView>(R.id.iv_yuantu))

        // Marks the original tile as selected before any style has been requested.
        styleIndex = 0
        updateStyleSelection()

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_save), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadGGVideo(this@CartoonResultActivity) {
                    // On Android 11 and later the save is gated by requestStoragePermission; on
                    // older versions it runs at once inside the same PermissionUtils block.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestStoragePermission {
                            saveImage()
                        }
                    } else {
                        saveImage()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            finish()
        }

        // Each of the six tiles below follows one pattern: inside
        // PermissionUtils.runAfterLoadHSReward it sets its own index (0 to 5) and refreshes the
        // preview.
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_yutu), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(0)
                    refreshPreview()
                }
            }
        })
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_rmf), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(1)
                    refreshPreview()
                }
            }
        })
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_qtrmf), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(2)
                    refreshPreview()
                }
            }
        })
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_qtgmf), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(3)
                    refreshPreview()
                }
            }
        })
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_fgmh), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(4)
                    refreshPreview()
                }
            }
        })
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_mengm), object : ClickHelper.OnClickAction {
            override fun onClick() {
                PermissionUtils.runAfterLoadHSReward(this@CartoonResultActivity) {
                    setStyleIndex(5)
                    refreshPreview()
                }
            }
        })
    }

    override fun initData() {
    }

    /**
     * 保存图片
     */
    private fun saveImage() {
        // Any index outside 0 to 5 matches no branch, so nothing is saved and no message is shown.
        when (styleIndex) {
            // The original is re-read from imageUri through the compressed path and written as a
            // new bitmap file, not copied from a cache.
            0 -> {
                val savedPath = ImageUtils.saveBitmap(
                    ImageUtils.toBitmap(ImageUtils.toCompressedPath(imageUri)),
                    this@CartoonResultActivity
                )

                // The media scanner broadcast with a file URI makes the saved file visible to
                // gallery apps.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$savedPath")
                    )
                )
                ToastHelper.show("保存完成")
                finish()
            }
            // Indices 1 to 5 save the cached result; if that style never finished, saveBitmap
            // receives null and asks the user to generate it again.
            1 -> {
                saveBitmap(firstStyleBitmap)
            }
            2 -> {
                saveBitmap(secondStyleBitmap)
            }
            3 -> {
                saveBitmap(thirdStyleBitmap)
            }
            4 -> {
                saveBitmap(fourthStyleBitmap)
            }
            5 -> {
                saveBitmap(fifthStyleBitmap)
            }
        }
    }

    /**
     * 初始化选中状态
     */
    fun updateStyleSelection() {
        // Exactly one marker is visible for an index in 0 to 5; any other value hides all six.
        findViewById<View>(R.id.view_select_0).visibility =
            if (styleIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility =
            if (styleIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility =
            if (styleIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility =
            if (styleIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility =
            if (styleIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility =
            if (styleIndex == 5) View.VISIBLE else View.GONE
    }

    /**
     * 处理失败或者显示结果图
     */
    private fun setLoading(success: Boolean) {
        // A failure shows an error dialog; success only ends the loading state, and the caller
        // displays the result.
        if (!success) {
            val errorDialog = ErrorDialog(this)
            errorDialog.show()
        }
        // The loading dialog is dismissed in both outcomes, so every request path that shows it
        // ends through here.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * 设置图片
     */
    private fun setStyleBitmap(result: String) {
        // The decoded result is both cached in the field for the current index and shown. A later
        // tap on the same tile then reuses it instead of calling the API again. An index of 0
        // stores nothing.
        when (styleIndex) {
            1 -> {
                firstStyleBitmap = ImageUtils.toBitmap(ImageEncoder.decode(result))
                Glide.with(this).load(firstStyleBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            2 -> {
                secondStyleBitmap = ImageUtils.toBitmap(ImageEncoder.decode(result))
                Glide.with(this).load(secondStyleBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            3 -> {
                thirdStyleBitmap = ImageUtils.toBitmap(ImageEncoder.decode(result))
                Glide.with(this).load(thirdStyleBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            4 -> {
                fourthStyleBitmap = ImageUtils.toBitmap(ImageEncoder.decode(result))
                Glide.with(this).load(fourthStyleBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            5 -> {
                fifthStyleBitmap = ImageUtils.toBitmap(ImageEncoder.decode(result))
                Glide.with(this).load(fifthStyleBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * 处理图片
     */
    fun processImage() {
        showLoadingDialog()

        // Maps each style index to the style key sent to CartoonApi, for example index 3 gives
        // "hkcartoon".
        val style = when (styleIndex) {
            1 -> {
                "jpcartoon_head"
            }
            2 -> {
                "jpcartoon"
            }
            3 -> {
                "hkcartoon"
            }
            4 -> {
                "classic_cartoon"
            }
            5 -> {
                "tccartoon"
            }
            else -> {
                ""
            }
        }

        // Index 0 or an out-of-range index has no key, so the request is abandoned.
        // setLoading(false) then shows the error dialog and dismisses the loading dialog opened
        // just above.
        if (style.isEmpty()) {
            setLoading(false)
            return
        }

        val imageCompressor = a.b(this, ImageUtils.toFile(imageUri))
        imageCompressor.f(4)
        imageCompressor.e(object : d_2 {
            override fun onStart() {
            }

            // Handles the file produced from imageUri by the compression step; its path is
            // compressed again and read into Base64 before the request.
            override fun a(file: File?) {
                val imagePath = file?.absolutePath

                val compressedPath = ImageUtils.toCompressedPath(imagePath)

                val base64 = ImageEncoder.encode(compressedPath)

                val cartoonApi = CartoonApi()

                // The Base64 image and the style key are the per-request values; the other
                // arguments are the same on every call.
                cartoonApi.request(
                    1,
                    base64,
                    "",
                    style,
                    -1,
                    "",
                    object : ResultCallback {
                        override fun onResult(result: String) {
                            // Callbacks are moved to the UI thread because setLoading and
                            // setStyleBitmap touch dialogs and views.
                            runOnUiThread {
                                setLoading(true) //execution completed
                                // to display result
                                setStyleBitmap(result)
                            }
                        }
                        override fun error() {
                            runOnUiThread {
                                setLoading(false) //execution failed
                            }
                        }
                    })
            }

            // A compression failure ends the request like an API error: loading is dismissed and
            // the error dialog appears.
            override fun onError(e: Throwable) {
                runOnUiThread {
                    setLoading(false)
                }
            }
        })
    }

    /**
     * 保存图片
     */
    fun saveBitmap(bitmap: Bitmap?) {
        // Any exception while writing or registering the file is caught, a failure toast is shown
        // and the activity stays open.
        try {
            if (bitmap != null) {
                val path = ImageUtils.saveBitmap(bitmap, this@CartoonResultActivity)
                // Registers the saved path in MediaStore with a JPEG MIME type before also sending
                // a scanner broadcast for the same file.
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DATA, path)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                ToastHelper.show("保存完成")
                finish()
            } else {
                ToastHelper.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.show("保存失败")
        }
    }

    fun setStyleIndex(index: Int) {
        styleIndex = index
    }

    private fun refreshPreview() {
        resetPreview()

        // Index 0 reloads the original from imageUri. Indices 1 to 5 show the cached bitmap, or
        // call processImage when it is null, so a failed request is retried on the next tap.
        when (styleIndex) {
            0 -> {
                Glide.with(this)
                    .load(imageUri)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            1 -> {
                if (firstStyleBitmap == null) {
                    processImage()
                } else {
                    Glide.with(this).load(firstStyleBitmap)
                        .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            2 -> {
                if (secondStyleBitmap == null) {
                    processImage()
                } else {
                    Glide.with(this).load(secondStyleBitmap)
                        .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            3 -> {
                if (thirdStyleBitmap == null) {
                    processImage()
                } else {
                    Glide.with(this).load(thirdStyleBitmap)
                        .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            4 -> {
                if (fourthStyleBitmap == null) {
                    processImage()
                } else {
                    Glide.with(this).load(fourthStyleBitmap)
                        .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            5 -> {
                if (fifthStyleBitmap == null) {
                    processImage()
                } else {
                    Glide.with(this).load(fifthStyleBitmap)
                        .into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }

    /**
     * Updates the selection markers and reloads the main preview before refreshPreview shows the
     * chosen style.
     */
    fun resetPreview() {
        updateStyleSelection()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

    fun showLoadingDialog() {
        // A single dialog instance is kept, so repeated requests show the same dialog rather than
        // stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this@CartoonResultActivity)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }


    fun requestStoragePermission(requestCode: Int = 1001, action: (() -> Unit)? = null) {
        // Without all-files access on Android 11 and later, the user is sent to the system
        // settings screen. action is not run on that path, and saving continues from
        // onActivityResult with the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            AlertDialog.Builder(this)
                .setMessage("本程序需要您同意允许访问所有文件权限")
                .setPositiveButton("确定") { _, _ ->
                    val intent =
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, requestCode)
                }
                .show()
        } else {
            action?.invoke()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 matches the default code of requestStoragePermission. If access is still denied a
        // toast is shown; otherwise saveImage runs for the current styleIndex.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                ToastHelper.show("无法使用文件权限")
            } else {
                saveImage()
            }
        }
    }
}
