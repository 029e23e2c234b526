/*
 * Video list rows and their author; every field is read-only, and cover and show_category may be
 * null.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

/**
 * A video row of the video lists (hot videos, an author's videos, subject pages).
 */
data class VideoAdvert(
    val id: Int,
    val title: String,
    val cover: String?,
    val play_count: Int,
    val show_like_count: Int,
    val show_category: String?,
    val author: VideoAuthor
) : Serializable

data class VideoAuthor(
    val id: Int,
    val nick: String
) : Serializable
