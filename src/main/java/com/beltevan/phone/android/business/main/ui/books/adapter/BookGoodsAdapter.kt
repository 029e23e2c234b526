/*
 * Binds book goods into grid cells, sizing each cover from the screen width on every bind, then
 * loading the cover image with Glide and showing the title.
 */
package com.beltevan.phone.android.business.main.ui.books.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.GoodsDetailEntity
import com.beltevan.phone.android.text.DisplayUtils

class BookGoodsAdapter(private val goods: MutableList<GoodsDetailEntity>) :
    BaseQuickAdapter<GoodsDetailEntity, BaseViewHolder>(R.layout.item_dd_book, goods) {

    override fun convert(holder: BaseViewHolder, item: GoodsDetailEntity) {
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        // Three covers per row with a 93:126 aspect ratio
        val coverWidth = (context.resources.displayMetrics.widthPixels - DisplayUtils.dp2px(context, 96f)) / 3
        ivCover.layoutParams.apply {
            width = coverWidth
            height = coverWidth.toDouble().div(93).times(126).toInt()
        }.also {
            ivCover.layoutParams = it
        }
        
        Glide.with(context).load(item.cover).into(ivCover)
        holder.setText(R.id.tvName, item.title)
    }

}
