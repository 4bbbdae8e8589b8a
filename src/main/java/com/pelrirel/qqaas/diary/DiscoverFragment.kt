/*
 * The list is rebuilt from DiaryRepository whenever the view is created, and again after the
 * detail screen reports an add or delete. Tapping a row opens DiaryDetailActivity with that diary,
 * and tapping 写日记 opens it with a new one dated today.
 */
package com.pelrirel.qqaas.diary

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.core.data.DiaryBean
import app.diary.core.data.DiaryRepository
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.clear.daily.R
import com.pelrirel.qqaas.bhyyg.BaseFragment
import java.util.Calendar

/**
 * The diary tab: the stored diaries, newest first, and 写日记.
 */
class DiscoverFragment : BaseFragment() {

    /**
     * Created with the fragment, so it outlives a destroyed view and is attached again on the next
     * initViews.
     */
    private val adapter = DiaryAdapter()

    override fun getLayoutId() = R.layout.fragment_discover

    override fun initViews() {
        val rvDiary = requireView().findViewById<RecyclerView>(R.id.rv_diary)
        rvDiary.layoutManager = LinearLayoutManager(requireContext())
        rvDiary.adapter = adapter
        // position indexes the adapter's current list, which is the sorted one set in loadData.
        adapter.setOnItemClickListener { _, _, position -> open(adapter.data[position]) }
        requireView().findViewById<TextView>(R.id.tv_write).setOnClickListener {
            val today = Calendar.getInstance()
            // Calendar.MONTH starts at 0, so a date in March is stored as {year, 3, day}.
            open(DiaryBean(0, intArrayOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))))
        }
        loadData()
    }

    private fun open(diary: DiaryBean) {
        DiaryDetailActivity.start(requireActivity(), diary) { action ->
            if (action == "add" || action == "delete") loadData()
        }
    }

    // Ids only grow, so the highest id is the newest diary.
    private fun loadData() {
        adapter.setList(DiaryRepository.getAll().sortedByDescending { it.id })
    }

    class DiaryAdapter : BaseQuickAdapter<DiaryBean, BaseViewHolder>(R.layout.item_diary) {
        override fun convert(holder: BaseViewHolder, item: DiaryBean) {
            // The date must be non-null, with the month at index 1 and the day at index 2 as
            // written by 写日记; a null date throws here.
            val date = item.date!!
            holder.setText(R.id.tv_item_title, item.title)
                .setText(R.id.tv_item_date, "${date[1]}月${date[2]}日 ${item.weather?.name ?: ""} ${item.feel?.name ?: ""}")
                .setText(R.id.tv_item_content, item.content)
                .setImageResource(R.id.iv_item_icon, item.icon?.resId ?: R.drawable.ic_icon1)
        }
    }
}
