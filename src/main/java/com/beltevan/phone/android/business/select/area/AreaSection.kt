/*
 * AreaTitle reports isHeader true and AreaEntity false; the sectioned adapter reads isHeader to
 * lay out title rows apart from province cells.
 */
package com.beltevan.phone.android.business.select.area

import com.chad.library.adapter.base.entity.SectionEntity
import com.beltevan.phone.android.business.select.ProvinceEntity

/**
 * A row of the area grid: a section title, or one province cell.
 */
interface AreaSection : SectionEntity

data class AreaTitle(val title: String?) : AreaSection {
    override val isHeader: Boolean
        get() = true
}

data class AreaEntity(val provinceEntity: ProvinceEntity) : AreaSection {
    override val isHeader: Boolean
        get() = false
}
