/*
 * Lets the user choose one image from the device's media store and passes its path on to
 * CartoonResultActivity. initData builds a four-column grid backed by photoList and then asks for
 * storage permission. A grant fills the list through loadImages; a refusal shows a
 * PermissionDeniedDialog that either asks again or opens settings. Taps on an item's rb view keep
 * selectedMap, selectedPaths and the adapter's checked state in step as a single selection, and
 * tv_sure leads to openEditor. onActivityResult takes a returned image path, registers and rescans
 * it, reloads the grid a second later and preselects it.
 */
package com.pelrirel.qqaas.nnmmk.cartoon

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ui.main.base.BaseActivity
import com.pelrirel.qqaas.nnmmk.PhotoAdapter
import com.gm.clear.daily.R

import app.common.util.ClickUtils
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.util.PermissionUtils
import app.ui.view.dialog.ClipboardHelper
import app.ui.view.dialog.PhotoItem
import app.ui.view.dialog.PermissionDeniedDialog
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

import java.io.File
import java.util.ArrayList
import java.util.Locale

class PhotoPickerActivity : BaseActivity() {
    private var photoAdapter: PhotoAdapter? = null
    private var permissionDialog: PermissionDeniedDialog? = null
    /**
     * Only a result that carries this code together with RESULT_OK is handled in onActivityResult.
     */
    private val requestCode = 1
    /**
     * Read from the launching intent's "type" extra, default 1; the click handler and openEditor
     * act only when it is 1.
     */
    private var type = 1
    /**
     * The adapter holds this same list, so loadImages changes it in place and then notifies;
     * replacing the list would leave the grid on the old one.
     */
    private val photoList: ArrayList<PhotoItem> = arrayListOf()
    /**
     * Keyed by grid position; the click handler keeps at most one entry, matching the adapter's
     * checked item.
     */
    private val selectedMap = mutableMapOf<Int, Boolean>()
    private val extraPaths = ArrayList<String>()
    /**
     * Paths forwarded to the editor; openEditor uses only index 0.
     */
    private val selectedPaths = ArrayList<String>()

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { finish() }
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_sure), NextStepListener(this))
    }

    override fun initData(savedInstanceState: Bundle?) {
        ScreenUtils.fitView(this, findViewById<RelativeLayout>(R.id.rl))
        ScreenUtils.setupWindow(this)
        type = intent.getIntExtra("type", 1)

        val gridLayoutManager = GridLayoutManager(this, 4).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = gridLayoutManager
            // Item animations are off, so checked-state redraws appear without the default change
            // animation.
            itemAnimator = null
            photoAdapter = PhotoAdapter(
                this@PhotoPickerActivity,
                photoList,
                type
            )
            adapter = photoAdapter
        }

        // Runs after the adapter is assigned, so a grant reported straight away still finds
        // photoAdapter non-null when loadImages notifies it.
        requestStoragePermissions()

        findViewById<TextView>(R.id.tv_sure).apply {
            text = "下一步"
        }

        photoAdapter!!.apply {
            setGridSpanSizeLookup(PhotoSpanSizeLookup())
            // Single selection for type 1: each tap on rb either clears the current choice or
            // replaces it with the tapped photo's url.
            setOnItemChildClickListener { adapter, view, position ->
                val photoItem = adapter.data[position] as PhotoItem
                when (view.id) {
                    R.id.rb -> {
                        if (getType() == 1) {
                            // Tapping the position that is already selected deselects it; all
                            // three stores are cleared and only that cell is redrawn.
                            if (selectedMap.containsKey(position)) {
                                selectedMap.clear()
                                photoAdapter!!.clearChecked()
                                selectedPaths.clear()
                                adapter.notifyItemChanged(position)
                            } else {
                                // A new position first clears the old one; the whole grid is
                                // refreshed because the old checked position is not kept anywhere
                                // to redraw on its own.
                                selectedMap.clear()
                                photoAdapter!!.clearChecked()
                                selectedPaths.clear()
                                selectedMap[position] = true
                                selectedPaths.add(photoItem.url)
                                photoAdapter!!.setChecked(position, true)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * A nested, not inner, class, so it holds the activity through picker; runAfterLoadGG is given
     * the activity and openEditor as the block to run.
     */
    private class NextStepListener(private val picker: PhotoPickerActivity) : ClickUtils.OnClickListener {
        override fun onNextClick() {
            PermissionUtils.runAfterLoadGG(picker) { picker.openEditor() }
        }
    }

    // item type 2 spans 3 of the 4 columns, every other type one column
    private class PhotoSpanSizeLookup : GridSpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, itemType: Int, pos: Int): Int {
            return when (itemType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
    }


    @SuppressLint("CheckResult")
    fun requestStoragePermissions() {
        // When the emitted value's b is set the grid loads; when c is set dialog mode 1 asks again
        // on confirm; otherwise mode 2 opens settings.
        e.r.a.b(this)
            .n(*storagePermissions)
            .subscribe { permission ->
                when {
                    permission.b -> loadImages(this)
                    permission.c -> showPermissionDialog(1)
                    else -> showPermissionDialog(2)
                }
            }
    }

    fun getType(): Int {
        return type
    }

    fun getPhotoAdapter(): PhotoAdapter? {
        return photoAdapter
    }

    /**
     * Returns the live map itself, so changes made through it alter the click handler's state.
     */
    fun getSelectedMap(): MutableMap<Int, Boolean> {
        return selectedMap
    }

    fun getSelectedPaths(): List<String> {
        return selectedPaths
    }

    /**
     * Clears photoList first, so repeated loads do not duplicate entries. With no cursor or no
     * rows it returns null and the emptied grid is refreshed.
     */
    fun loadImages(context: Context): List<String>? {
        photoList.clear()
        val imagePaths = ArrayList<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // All columns, with no filter and no sort order, so rows come back in the provider's
        // default order.
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imagePath: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The text after the last dot, lowercased: "/DCIM/a.JPG" gives "jpg". A path with
                // no dot gives index 0, so the whole lowercased path is compared.
                val extension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length).lowercase()
                // A path is kept only for these four extensions and only while the file still
                // exists on disk, so rows for deleted files are skipped.
                if ((extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") && File(imagePath).exists()) imagePaths.add(imagePath)
            }
            cursor.close()
            // Reversed, so the last row from the query is shown first; every item gets item type
            // 1, which takes one of the four columns.
            for (path in imagePaths.reversed()) {
                photoList.add(
                    PhotoItem(path, 1)
                )
            }
            photoAdapter?.notifyDataSetChanged()
            // The filtered list may be empty when no row passed the checks; null is returned only
            // for a missing cursor or zero rows.
            return imagePaths
        }
        cursor?.close()
        photoAdapter?.notifyDataSetChanged()
        return null
    }


    /**
     * The parameter shadows the type field: 1 asks for the permissions again on confirm, any other
     * value opens settings. The dialog is reused and its listener replaced.
     */
    fun showPermissionDialog(type: Int) {
        if (permissionDialog == null) {
            permissionDialog = PermissionDeniedDialog(this, 2)
        }
        val dialog = permissionDialog!!
        dialog.setListener(object : PermissionDeniedDialog.Listener {
            override fun onConfirm() {
                when (type) {
                    1 -> {
                        requestStoragePermissions()
                    }

                    else -> {
                        ClipboardHelper.openSettings(this@PhotoPickerActivity)
                    }
                }
            }
        })
        dialog.show()
    }

    fun openEditor() {
        when {
            // Only the first path is sent, as the "imageUri" extra, and the picker finishes. With
            // a type other than 1 nothing happens; with no selection a toast is shown.
            selectedPaths.size > 0 -> {
                when (type) {
                    1 -> {
                        val intent = Intent(this@PhotoPickerActivity, CartoonResultActivity::class.java)
                        intent.putExtra("type", type)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                    }
                }
            }

            else -> ToastUtils.show("未选择照片")
        }
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == this.requestCode && resultCode == RESULT_OK -> {
                if (data != null) {
                    val imageUri = data.getStringExtra("imageUri")
                    if (imageUri != null) {
                        // OPPO and Xiaomi from API 29 on: no MediaStore insert, only the scan broadcast
                        if (Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        } else {
                            // Adds the returned file path as a media store row, with the MIME type
                            // taken from its extension, e.g. "/x/y.PNG" gives "png" and then
                            // "image/png". A failure is ignored so the scan and selection below
                            // still run.
                            try {
                                val values = ContentValues()
                                values.put(MediaStore.Images.Media.DATA, imageUri)
                                values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(imageUri).extension.lowercase()))
                                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                            } catch (e: Exception) {

                            }
                        }
                        // The scan broadcast is sent in every case, including the two manufacturer
                        // branches that skip the insert.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri")))
                        // The reload waits one second after the broadcast and goes through
                        // requestStoragePermissions, so photoList is rebuilt only when a grant is
                        // reported.
                        Handler().postDelayed({
                            requestStoragePermissions()
                        }, 1000)
                        // The returned image becomes the only selection at grid position 1 in the
                        // adapter, selectedMap and selectedPaths alike, so tv_sure can pass it on
                        // at once.
                        photoAdapter!!.clearChecked()
                        selectedMap.clear()
                        extraPaths.clear()
                        selectedPaths.clear()
                        selectedMap[1] = true
                        selectedPaths.add(imageUri)
                        photoAdapter!!.setChecked(1, true)
                        findViewById<TextView>(R.id.tv_sure).apply {
                            text = "下一步"
                        }
                        photoAdapter?.notifyItemChanged(1)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_picker
    }
}
