/*
 * Each row takes its text from the MusicItem's name and its check mark's selected state from
 * isChecked, so a changed isChecked shows only after the row is bound again.
 */
package com.mmdms.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.clear.daily.R
import core.media.data.MusicItem

/** The grid of music files: the name and its check mark. */
class ChoiceAdapter(context: Context) : BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.item_music) {

    override fun convert(holder: BaseViewHolder, item: MusicItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.getView<ImageView>(R.id.iv_check).isSelected = item.isChecked
    }
}
