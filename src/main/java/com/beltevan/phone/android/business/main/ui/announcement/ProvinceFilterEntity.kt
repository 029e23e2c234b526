/*
 * A Serializable label and integer value pair that, unlike the sort, target count and year types,
 * is not an Entity.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import java.io.Serializable

data class ProvinceFilterEntity(
    val label: String,
    val value: Int
) : Serializable
