/*
 * A serializable video record carrying its author; is_liked and is_liked_author are the only var
 * fields, so they can change after construction.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.business.main.ui.course.VideoAuthor
import java.io.Serializable

data class BranchSchoolVideoEntity(
    val id: Int,
    val title: String,
    val cover: String,
    val video_url: String,
    val detail: String,
    val created_at: String,
    val play_count: Int,
    var is_liked: Boolean,
    var is_liked_author: Boolean,
    val author: VideoAuthor
) : Serializable
