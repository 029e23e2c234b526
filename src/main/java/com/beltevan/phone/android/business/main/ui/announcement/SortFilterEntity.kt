/*
 * A sort option from the filter response, made of a label and an integer value.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import com.beltevan.phone.android.base.Entity
import java.io.Serializable

data class SortFilterEntity(
    val label: String,
    val value: Int
) : Serializable, Entity {
    /**
     * The Entity id and name come straight from value and label.
     */
    override val entityId: Int
        get() = value

    override val entityName: String
        get() = label
}
