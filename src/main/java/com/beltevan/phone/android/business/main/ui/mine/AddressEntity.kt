/*
 * Every field has a default, so AddressEntity() with no arguments is valid.
 */
package com.beltevan.phone.android.business.main.ui.mine

import java.io.Serializable

data class AddressEntity(
    val id: Int? = null,
    val name: String = "",
    val phone: String = "",
    val province: String = "",
    val city: String = "",
    val county: String = "",
    val address: String = "",
    val is_default: Boolean = false
) : Serializable {
    /**
     * Plain concatenation with no separator: province "A", city "B" and county "C" give "ABC".
     */
    val addressToCounty: String
        get() = province + city + county

    val fullAddress: String
        get() = addressToCounty + address
}
