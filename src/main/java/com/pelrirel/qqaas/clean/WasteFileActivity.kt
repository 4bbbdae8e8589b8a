/*
 * Scans the device for media and shows it in a four-column grid so the user can tick up to 10
 * items and delete them. The `file_type` extra picks which lists are loaded: 1 loads videos and
 * photos, 2 loads photos and 3 loads videos. Loading runs on an IO thread and ends on the main
 * thread, where the scan view is swapped for the content and the recycler is built. Until then
 * `adapter` is null, so the selection and delete paths all tolerate a missing adapter.
 */
package com.pelrirel.qqaas.clean

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ui.main.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.clear.daily.R
import com.mmdms.adapter.MediaAdapter
import app.dialog2.SingleButtonDialog
import core.media.data.DataRepository
import core.media.data.FileItem
import app.util.PermissionUtils
import app.util.common.ClickHelper
import app.util.common.AppToast
import app.util.common.PreferenceUtil
import core.util.helper.WindowHelper
import com.chad.library.adapter.base.listener.OnItemClickListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WasteFileActivity : BaseActivity() {

    var adapter: MediaAdapter? = null
    /**
     * Stays null only when there is no intent. Any value other than 1, 2 or 3 leaves the title
     * unchanged and loads nothing.
     */
    var fileType: Int? = null
    var disposable: Disposable? = null
    /**
     * Filled on the IO thread by loadFiles. It is read on the main thread only after completion,
     * when setupRecycler hands it to the adapter.
     */
    var files = mutableListOf<FileItem>()
    override fun init(savedInstanceState: Bundle?) {
        WindowHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_waste))
        WindowHelper.setLightStatus(this, true)
        // These three flags are written as true on every open, whatever the file type.
        PreferenceUtil.put("isFirst", true)
        PreferenceUtil.put("isFirst1", true)
        PreferenceUtil.put("isFirst2", true)
        // A missing extra falls back to 1, so the combined video and photo list is loaded.
        fileType = intent?.getIntExtra("file_type", 1)
        if (fileType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "视频、图片专清"
        } else if (fileType == 2) {
            findViewById<TextView>(R.id.tv_title).text = "图片专清"
        } else if (fileType == 3) {
            findViewById<TextView>(R.id.tv_title).text = "短视频专清"
        }
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // 绑定清理按钮点击事件
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_clear), FileClearClickListener())
        // 加载文件
        loadFiles()
    }

    // 内部类实现接口
    inner class FileClearClickListener : ClickHelper.ClickListener {
        /**
         * The checked items are captured before the confirm dialog opens. If loading has not
         * finished, the dialog gets a count of 0 and a null list.
         */
        override fun onClick() {
            val checkedItems = adapter?.data?.filter { it.isChecked }
            PermissionUtils.showDeleteFileDialog(this@WasteFileActivity, checkedItems?.size ?: 0) {
                deleteItems(checkedItems)
            }
        }
    }

    /**
     * Each item is removed from the adapter only if the repository reports its deletion succeeded.
     * Failed items stay in the grid, still checked, so the count after deletion reflects them.
     */
    fun deleteItems(checkedItems: List<FileItem>?) {
        // 批量删除
        if (checkedItems.isNullOrEmpty()) return

        // 1. 逐个删除选中的文件
        checkedItems.forEach { file ->
            if (DataRepository.getInstance(this).deleteFile(file)) {
                // 2. 删除成功后更新 UI
                adapter?.data?.remove(file)
            }
        }
        // A full refresh is used because the removed items can sit at scattered positions.
        adapter?.notifyDataSetChanged()
        updateSelectionCount()
        // The result dialog is shown after every non-empty batch, even when some deletions failed.
        SingleButtonDialog(this).show()
    }

    override fun onBackPressed() {
        // Disposing here and again in onDestroy is harmless, since dispose can be called
        // repeatedly. It stops an unfinished scan from touching views after leaving.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return 2131427414
    }

    fun setupRecycler() {
        adapter = MediaAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 4).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Shown when the loaded list is empty, for example when fileType is not 1 to 3.
        adapter!!.setEmptyView(2131427437)
        adapter!!.setNewInstance(files)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val fileItem = adapter.data[position] as FileItem
                val checkedCount =
                    this@WasteFileActivity.adapter?.data?.filter { it.isChecked }?.size
                // 限制只能选10个文件
                if (checkedCount != null && checkedCount >= 10 && !fileItem.isChecked) {
                    AppToast.showToast("一次最多删除10个文件")
                    return
                }

                fileItem.isChecked = !fileItem.isChecked
                adapter.notifyItemChanged(position)
                updateSelectionCount()
            }
        })
        // Sets the label and button state for the freshly loaded list, where normally nothing is
        // checked yet.
        updateSelectionCount()
    }

    fun updateSelectionCount() {
        // With 3 checked items this shows "已选择3张" and enables the clear button. With 0 checked, or
        // no adapter, the button is disabled and uses the other color.
        val size = adapter?.data?.filter { it.isChecked }?.size
        if (size != null && size > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择"+size + "张"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(2131034161))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0张"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(2131034169))
        }
    }

    fun loadFiles() {
        // The Flowable emits no values and only signals completion, so its Int type is never used.
        // Because observeOn comes before doOnComplete, the view changes below run on the main
        // thread.
        disposable = Flowable.create<Int>({
            if (fileType == 1) {
                files.addAll(DataRepository.getInstance(this).getVideos())
                files.addAll(DataRepository.getInstance(this).getPhotos())
            } else if (fileType == 2) {
                files.addAll(DataRepository.getInstance(this).getPhotos())
            } else if (fileType == 3) {
                files.addAll(DataRepository.getInstance(this).getVideos())
            }
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                setupRecycler()
            }
            .subscribe()
    }
}
