/*
 * Lists the music found by the repository in a four-column grid and lets the user select up to 10
 * tracks and delete them after confirmation. loadMusics fetches the list on an IO thread and, on
 * the main thread, hides the scan view and calls setupRecycler. The adapter only exists after
 * that, so the clear button and updateSelectionCount handle a null adapter. Deletion goes through
 * the repository item by item, and the grid and the selection label are then refreshed.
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
import com.mmdms.adapter.ChoiceAdapter
import app.dialog2.SingleButtonDialog
import core.media.data.DataRepository
import core.media.data.MusicItem
import app.util.PermissionUtils
import app.util.common.ClickHelper
import app.util.common.AppToast
import core.util.helper.WindowHelper
import com.chad.library.adapter.base.listener.OnItemClickListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WasteMusicActivity : BaseActivity() {

    var adapter: ChoiceAdapter? = null
    /**
     * Replaced, not appended to, by loadMusics. setupRecycler runs after that, so the adapter
     * receives the fetched list.
     */
    var musics = mutableListOf<MusicItem>()
    var disposable: Disposable? = null
    override fun init(savedInstanceState: Bundle?) {
        WindowHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_waste))
        WindowHelper.setLightStatus(this, true)
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // 绑定清理按钮点击事件
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_clear), MusicClearClickListener())
        // 加载文件
        loadMusics()
    }

    // 内部类实现接口
    inner class MusicClearClickListener : ClickHelper.ClickListener {
        /**
         * If the scan is still running, the adapter is null and the confirm dialog is opened with
         * a count of 0.
         */
        override fun onClick() {
            val checkedItems = adapter?.data?.filter { it.isChecked }
            PermissionUtils.showDeleteFileDialog(this@WasteMusicActivity, checkedItems?.size ?: 0) {
                deleteItems(checkedItems)
            }
        }
    }

    /**
     * A track leaves the grid only when deleteMusic returns true. The others remain checked and
     * are counted again by updateSelectionCount.
     */
    fun deleteItems(checkedItems: List<MusicItem>?) {
        // 批量删除
        if (checkedItems.isNullOrEmpty()) return

        // 1. 逐个删除选中的文件
        checkedItems.forEach { music ->
            if (DataRepository.getInstance(this).deleteMusic(music)) {
                // 2. 删除成功后更新 UI
                adapter?.data?.remove(music)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectionCount()
        // The dialog appears after any non-empty batch, whatever the success count.
        SingleButtonDialog(this).show()
    }

    override fun onBackPressed() {
        // Disposing the load stops doOnComplete from running after the screen is gone. A second
        // dispose in onDestroy has no further effect.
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
        return 2131427401
    }

    fun setupRecycler() {
        adapter = ChoiceAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 4).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Displayed when the repository returns no music.
        adapter!!.setEmptyView(2131427437)
        adapter!!.setNewInstance(musics)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.data[position] as MusicItem
                val checkedCount =
                    this@WasteMusicActivity.adapter?.data?.filter { it.isChecked }?.size
                // 限制只能选10个文件
                if (checkedCount != null && checkedCount >= 10 && !item.isChecked) {
                    AppToast.showToast("一次最多删除10个文件")
                    return
                }

                // Toggles the flag on the item itself and redraws just that cell. The total is
                // then recomputed from the adapter data.
                item.isChecked = !item.isChecked
                adapter.notifyItemChanged(position)
                updateSelectionCount()
            }
        })
        updateSelectionCount()
    }

    fun updateSelectionCount() {
        // For example, 4 checked tracks give "已选择4个" and an enabled clear button. Zero or a null
        // adapter resets the label and disables the button.
        val size = adapter?.data?.filter { it.isChecked }?.size
        if (size != null && size > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${size}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(2131034161))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(2131034169))
        }
    }

    fun loadMusics() {
        disposable = Flowable.create<Int>({
            // Runs on the IO thread. The completion signal that follows carries no data, and only
            // triggers the main-thread view swap.
            musics = DataRepository.getInstance(this).getMusics()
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
