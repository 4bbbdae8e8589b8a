package com.pelrirel.qqaas.nnmmk

import android.content.Context
import android.widget.ImageView
import android.widget.RadioButton

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.clear.daily.R

import app.ui.view.dialog.PhotoItem

/**
 * The picker's grid of photos; `rb` over each photo is the child view taps are reported for, and
 * shows whether that position is checked. [type] is the picker's (1: one photo for the cartoon face).
 */
class PhotoAdapter(
    private val activity: Context,
    photos: MutableList<PhotoItem>,
    type: Int
) : BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_photo, photos) {

    private val checked = mutableSetOf<Int>()

    init {
        addChildClickViewIds(R.id.rb)
    }

    fun clearChecked() = checked.clear()

    fun setChecked(position: Int, isChecked: Boolean) {
        if (isChecked) checked.add(position) else checked.remove(position)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.url).into(holder.getView<ImageView>(R.id.iv))
        holder.getView<RadioButton>(R.id.rb).isChecked = holder.layoutPosition in checked
    }
}
