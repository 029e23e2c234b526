/*
 * A system message; id and created_at are required, and the other fields may be null.
 */
package com.beltevan.phone.android.business.message

import java.io.Serializable

data class SystemMessageEntity(
    val id: Int,
    val title: String?,
    val created_at: String,
    val cover: String?,
    val content: String?
) : Serializable
