/*
 * Pairs a category id with its title; data-class equality compares both.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

data class VideoCategory(
    val id: Int,
    val title: String
) : Serializable
