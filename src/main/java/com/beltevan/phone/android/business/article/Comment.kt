/*
 * An article comment. Only is_liked and show_like_count are var, so those two can change after
 * parsing, and reply_member_info may be null.
 */
package com.beltevan.phone.android.business.article

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

data class Comment(
    val id: Int,
    val content: String,
    val created_at: String,
    var is_liked: Boolean,
    var show_like_count: Int,
    val member_info: UserEntity,
    val reply_member_info: UserEntity?
) : Serializable
