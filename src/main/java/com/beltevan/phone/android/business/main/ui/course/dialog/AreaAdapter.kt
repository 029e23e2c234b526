/*
 * Binds provinces into a three-per-row grid, marking the one whose id equals selectedId as
 * selected and recomputing margins and width on every bind.
 */
package com.beltevan.phone.android.business.main.ui.course.dialog

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.text.DisplayUtils

class AreaAdapter(list: MutableList<ProvinceEntity>, private val selectedId: Int?) : BaseQuickAdapter<ProvinceEntity, BaseViewHolder>(
    R.layout.item_select_area_item, list
) {

    override fun convert(holder: BaseViewHolder, item: ProvinceEntity) {
        holder.getView<TextView>(R.id.tvName).apply {
            text = item.name
            isSelected = item.id == selectedId
        }
        // The cast requires the item view's layout params to be MarginLayoutParams. On a 1080 px
        // screen with dp(76) = 228 px, each item is (1080 - 228) / 3 = 284 px wide.
        holder.itemView.layoutParams = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            this.leftMargin = DisplayUtils.dp(8)
            this.rightMargin = DisplayUtils.dp(8)
            this.topMargin = DisplayUtils.dp(20)
            val width = DisplayUtils.screenWidth(context)
            val itemWidth = (width - DisplayUtils.dp(76)) / 3
            this.width = itemWidth
        }
    }

}
