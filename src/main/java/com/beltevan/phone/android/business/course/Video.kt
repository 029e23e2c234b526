/*
 * A lesson video used as a tree node. learned_rate is a percentage that drives the finished and
 * unwatched checks. A null childNode makes it a leaf.
 */
package com.beltevan.phone.android.business.course

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

data class Video(
    val course_id: String,
    val cover: String,
    val duration: Double,
    val id: Int,
    val is_demo: Boolean,
    val lesson_id: String,
    val show_play_count: Double,
    val title: String,
    var learned_rate: Int, // 播放记录百分比
    val learned_duration: Int,
    val video_url: String
) : CourseNode(), Serializable {

    var isAutoPlay = false

    var isLastNode = false

    /**
     * A rate of 50 counts as neither finished nor unlearned.
     */
    fun isLearnFinished(): Boolean {
        return learned_rate >= 100
    }

    fun isUnLearn(): Boolean {
        return learned_rate <= 0
    }

    override val childNode: MutableList<BaseNode>? = null
}
