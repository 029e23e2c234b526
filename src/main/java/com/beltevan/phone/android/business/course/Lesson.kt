/*
 * A lesson is a node in the course tree, and its videos are its children.
 */
package com.beltevan.phone.android.business.course

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class Lesson(
        val course_id: String,
        val cover: String,
        val id: String,
        val title: String,
        val videos: List<Video>?
) : CourseNode(), Serializable {

    /**
     * Builds a new list from videos on every access, and is null when videos is null.
     */
    override val childNode: MutableList<BaseNode>?
        get() {
            return videos?.toMutableList<BaseNode>()
        }
}
