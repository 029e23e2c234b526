/*
 * Describes a selectable subject read from JSON by Gson. The value and label fields also accept
 * the "id" and "title" keys, and they are exposed through Entity as the id and the name.
 */
package com.beltevan.phone.android.business.select

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.base.Entity
import com.beltevan.phone.android.business.main.ui.exam.StageFilterEntity
import java.io.Serializable

data class SubjectEntity(
    @SerializedName("value", alternate = ["id"]) val value: Int,
    @SerializedName("label", alternate = ["title"]) val label: String,
    val stages: List<StageFilterEntity>? = null
): Serializable, Entity {
    override val entityId: Int
        get() = value

    override val entityName: String
        get() = label
}
