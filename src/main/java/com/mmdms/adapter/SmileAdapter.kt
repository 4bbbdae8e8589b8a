/*
 * Binds one SmileBean per row by putting its content into the tv_content text view; rows have no
 * click handling here.
 */
package com.mmdms.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.clear.daily.R
import com.model.bean.SmileBean

/** The home page's jokes. */
class SmileAdapter(context: Context) : BaseQuickAdapter<SmileBean, BaseViewHolder>(R.layout.item_smile) {

    override fun convert(holder: BaseViewHolder, item: SmileBean) {
        holder.setText(R.id.tv_content, item.content)
    }
}
