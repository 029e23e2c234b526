/*
 * Holds one province record parsed by Gson, which accepts either id/name or value/label keys, and
 * exposes its id and name through the Entity interface.
 */
package com.beltevan.phone.android.business.select

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.base.Entity
import java.io.Serializable

data class ProvinceEntity(
    @SerializedName(value = "id", alternate = ["value"]) val id: Int,
    @SerializedName(value = "name", alternate = ["label"]) val name: String,
    val type: String? = null,
    @SerializedName("citycode") val cityCode: String? = null,
    @SerializedName("adcode") val adCode: String? = null,
    val lnt: String? = null,
    val lat: String? = null,
    val first_letter: String? = null,
    val order_value: Int? = null,
) : Serializable, Entity {
    override val entityId: Int
        get() = id

    override val entityName: String
        get() = name

    /**
     * A null or zero order_value means not hot; for example, order_value 3 gives true.
     */
    val isHotProvince: Boolean
        get() = (order_value ?: 0) > 0
}
