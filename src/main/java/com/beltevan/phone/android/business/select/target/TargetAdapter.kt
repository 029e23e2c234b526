/*
 * Binds SubjectEntity items into rows that show their label, marking as selected each row whose
 * value equals selectedValue. setSelectedValue stores the value and rebinds every row, and null
 * marks none.
 */
package com.beltevan.phone.android.business.select.target

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.select.SubjectEntity

class TargetAdapter(private val items: MutableList<SubjectEntity>?) :
    BaseQuickAdapter<SubjectEntity, BaseViewHolder>(R.layout.item_select_target_item, items) {

    private var selectedValue: Int? = null

    override fun convert(holder: BaseViewHolder, item: SubjectEntity) {
        holder.getView<TextView>(R.id.tvName).apply {
            // With selectedValue 2, every item whose value is 2 is marked and all others are
            // cleared.
            isSelected = selectedValue?.let { item.value == it } ?: false
            text = item.label
        }
    }

    fun setSelectedValue(selectedValue: Int?) {
        this.selectedValue = selectedValue
        notifyDataSetChanged()
    }
}
