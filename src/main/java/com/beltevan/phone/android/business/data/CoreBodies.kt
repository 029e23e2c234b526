/*
 * Request bodies and small replies shared across features. Like, comment and share bodies name
 * their target by id plus a type string, and the update check nests a NewVersion.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

/**
 * type: article, comment, course, post, bUser or video.
 */
data class LikeBody(val id: Int, val type: String) : Serializable

/**
 * reply_id defaults to null for a comment that answers nobody.
 */
data class CommentBody(val id: Int, val type: String, val content: String, val reply_id: Int? = null) : Serializable

data class ClickShareBody(val id: Int, val type: String) : Serializable

data class UploadFileResponse(val url: String) : Serializable

data class NewVersion(val version: String, val url: String, val update_log: String) : Serializable

data class CheckUpdateResponse(
    val has_new_version: Boolean,
    val is_forced: Boolean,
    val new_version: NewVersion
) : Serializable

data class ServicePopupEntity(val pic_url: String?, val push_url: String) : Serializable
