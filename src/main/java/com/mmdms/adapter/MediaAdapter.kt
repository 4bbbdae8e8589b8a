/*
 * Each cell uses Glide to load the file at the item's path into the thumbnail, and sets the check
 * mark's selected state from isChecked.
 */
package com.mmdms.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.clear.daily.R
import core.media.data.FileItem

/** The grid of videos and photos: a thumbnail and its check mark. */
class MediaAdapter(private val host: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_media) {

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        Glide.with(host).load(item.path).into(holder.getView<ImageView>(R.id.iv_media))
        // This is set on every bind because a recycled cell keeps the previous item's state.
        holder.getView<ImageView>(R.id.iv_check).isSelected = item.isChecked
    }
}
