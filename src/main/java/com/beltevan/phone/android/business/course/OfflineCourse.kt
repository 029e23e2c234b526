/*
 * An offline course from the server; prices are Double, and cover, teacher and teacher_intro may
 * be null while detail may not.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

data class OfflineCourse(
    val id: Int,
    val title: String,
    val cover: String?,
    val teacher: String?,
    val teacher_intro: String?,
    val sale_price: Double,
    val origin_price: Double,
    val detail: String
) : Serializable
