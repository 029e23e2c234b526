/*
 * Binds each OrderEntity into my_order_item: the title text, a cover image loaded with Glide, and
 * a state label whose text and colour depend on the tab's pageType, which is fixed at
 * construction. Implementing LoadMoreModule gives the fragment the loadMoreModule it pages with.
 */
package com.beltevan.phone.android.business.mine.order

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.OrderEntity

class OrderAdapter(list: MutableList<OrderEntity>, private val pageType: String) :
    BaseQuickAdapter<OrderEntity, BaseViewHolder>(R.layout.my_order_item, list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        holder.getView<TextView>(R.id.tvOrderState).apply {
            setTextColor(if (pageType == "refound") Color.parseColor("#222222") else Color.parseColor("#FA5A65"))
            // The bought tab shows the order's paid value, paying and refound show fixed labels,
            // and any other type leaves the label empty.
            text = when (pageType) {
                "bought" -> {
                    item.paid.toString()
                }
                "paying" -> {
                    "关闭订单"
                }
                "refound" -> {
                    "退款成功"
                }
                else -> ""
            }
        }
        holder.setText(R.id.tvTitle, item.product_title)
        holder.getView<ImageView>(R.id.ivCover).apply {
            Glide.with(this).load(item.product_cover).into(this)
        }
    }
}
