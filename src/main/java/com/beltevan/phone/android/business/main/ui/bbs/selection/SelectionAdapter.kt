/*
 * Binds goods entries into two-column grid cards. Each bind sets the card width from the screen
 * width and loads the cover with Glide, center-cropped with rounded top corners. It also fills the
 * title, the sale price, the struck-through original price and the sold count. BaseQuickAdapter
 * calls convert once per bound item, while LoadMoreModule paging is driven by the hosting
 * fragment.
 */
package com.beltevan.phone.android.business.main.ui.bbs.selection

import android.graphics.Paint
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.GoodsEntity
import com.beltevan.phone.android.text.DisplayUtils

class SelectionAdapter(list: MutableList<GoodsEntity>) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(
    R.layout.item_bbs_selection, list
), LoadMoreModule {
    /**
     * Sizes the card to half of the screen width minus 48dp so two cards fit side by side; e.g. a
     * 1080px screen with 144px of margin gives (1080 - 144) / 2 = 468px, and integer division
     * drops any odd pixel.
     */
    private fun setCardWidth(helper: BaseViewHolder) {
        val parentWidth = DisplayUtils.getScreenWidth(context)
        val margin = DisplayUtils.dpToPx(48)
        val width = (parentWidth - margin) / 2
        val rootContainerLayout = helper.getView<CardView>(R.id.rootContainer)
        val rootLayoutParam: ViewGroup.LayoutParams = rootContainerLayout.layoutParams
        rootLayoutParam.width = width
        rootContainerLayout.layoutParams = rootLayoutParam
    }

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        // Rounds only the two top corners by 6dp; the bottom corners stay square.
        val granularRoundedCorners = GranularRoundedCorners(
            DisplayUtils.dpToPx(6).toFloat(), DisplayUtils.dpToPx(6).toFloat(), 0F, 0F
        )
        val options = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), granularRoundedCorners))
        setCardWidth(holder)
        val imageView = holder.getView<ImageView>(R.id.ivCover)
        Glide.with(imageView)
            .load(item.cover)
            .apply(options)
            .into(imageView)
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvPrice, "¥${item.sale_price}")
        val rawPrice = holder.getView<TextView>(R.id.tvPriceRaw)
        rawPrice.paint.apply {
            // Assigns rather than adds flags, so any other paint flags on this view are cleared
            // and the original price always renders struck through.
            flags = (Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG)
        }
        holder.setText(R.id.tvPriceRaw, item.origin_price.toString())
        holder.setText(R.id.tvSaleCount, " 已售 ${item.show_sale_count} 件")
    }
}
