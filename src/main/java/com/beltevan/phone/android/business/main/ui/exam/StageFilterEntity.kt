/*
 * Serializable pair of a display label and an integer value.
 */
package com.beltevan.phone.android.business.main.ui.exam

import java.io.Serializable

data class StageFilterEntity(
    val label: String,
    val value: Int,
) : Serializable
