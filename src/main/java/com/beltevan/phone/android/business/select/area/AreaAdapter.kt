/*
 * Binds province sections into a sectioned grid: title sections fill tvTitle through
 * convertHeader, and province entries fill tvName through convert. The province whose id equals
 * selectedId is drawn as selected. setSelectedId stores the id and redraws every row, so the
 * highlight always follows the latest call.
 */
package com.beltevan.phone.android.business.select.area

import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R

class AreaAdapter(data: MutableList<AreaSection>?) : BaseSectionQuickAdapter<AreaSection, BaseViewHolder>(
    R.layout.item_select_area_title, R.layout.item_select_area_item, data) {

    /**
     * Null means no row is highlighted.
     */
    private var selectedId: Int? = null

    override fun convert(holder: BaseViewHolder, item: AreaSection) {
        // Only AreaEntity rows are filled here; any other AreaSection passed in leaves the view as
        // inflated.
        when (val areaEntity = item) {
            is AreaEntity -> {
                holder.getView<TextView>(R.id.tvName).apply {
                    text = areaEntity.provinceEntity.name
                    // With selectedId 5, only the province with id 5 is selected, and a null
                    // selectedId selects none.
                    isSelected = selectedId?.let { areaEntity.provinceEntity.id == it } ?: false
                }
            }
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: AreaSection) {
        when (val titleData = item) {
            is AreaTitle -> {
                titleData.title?.let { helper.setText(R.id.tvTitle, it) }
            }
        }
    }

    fun setSelectedId(id: Int?) {
        selectedId = id
        // Every row is rebound because the positions of the old and new selected rows are not
        // tracked.
        notifyDataSetChanged()
    }
}
