/*
 * List adapter for label filters. The row whose entityId matches the selected one shows a check
 * image and a selected label. The divider line is hidden on the last row. setSelected only stores
 * the value, and a redraw needs a notify call from the caller.
 */
package com.beltevan.phone.android.business.main.ui.announcement.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.Entity

class LabelFilterAdapter(private val list: MutableList<Entity>, private var selected: Entity?) : BaseQuickAdapter<Entity, BaseViewHolder>(R.layout.item_announcement_label_filter, list) {
    override fun convert(holder: BaseViewHolder, item: Entity) {
        // Uses equality with the list's final element, so any earlier item equal to it also loses
        // its divider.
        val last = list.last() == item
        val selected = selected?.entityId == item.entityId

        holder.setGone(R.id.bottomLine, last)
        holder.setGone(R.id.ivSelectedImage, !selected)
        holder.setText(R.id.tvLabel, item.entityName)
        holder.getView<TextView>(R.id.tvLabel).isSelected = selected
    }

    fun setSelected(selected: Entity?) {
        this.selected = selected
    }
}
