/*
 * Forum post shapes: DiscussEntity is a list row, DiscussDetailEntity the full post, and
 * PostDiscussBody what publishing sends.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

data class DiscussEntity(
    val id: Int,
    val member_info: UserEntity,
    val created_at: String,
    val content: String?,
    val pic_url: String?,
    val like_count: Int,
    val share_count: Int,
    val show_comment_count: Int,
    var show_like_count: Int,
    var is_liked: Boolean
) : Serializable

/**
 * Same fields as the list row except that share_count gives way to comment_count; in both, only
 * show_like_count and is_liked are mutable.
 */
data class DiscussDetailEntity(
    val id: Int,
    val member_info: UserEntity,
    val created_at: String,
    val content: String?,
    val pic_url: String?,
    val like_count: Int,
    val comment_count: Int,
    val show_comment_count: Int,
    var show_like_count: Int,
    var is_liked: Boolean
) : Serializable

/**
 * Both fields are required; neither may be null.
 */
data class PostDiscussBody(val content: String, val pic_url: String) : Serializable
