/*
 * Grid adapter that shows each entity's name and highlights the selected one by matching entityId.
 * Two entities with the same id are treated as the same. setSelected does not refresh the list, so
 * the caller must notify the adapter.
 */
package com.beltevan.phone.android.business.main.ui.announcement.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.Entity

class CommonFilterAdapter(dataList: MutableList<Entity>, private var selected: Entity?) : BaseQuickAdapter<Entity, BaseViewHolder>(R.layout.item_common_filter, dataList) {
    override fun convert(holder: BaseViewHolder, item: Entity) {
        val tvEntity = holder.getView<TextView>(R.id.tvEntity)
        tvEntity.text = item.entityName
        tvEntity.isSelected = item.entityId == selected?.entityId
    }

    fun setSelected(selected: Entity?) {
        this.selected = selected
    }
}
