/*
 * Holds a course's detail data as a Serializable object, and derives from it the default video to
 * play, whether VIP membership makes it free, and whether it is an offline course. is_liked is the
 * only mutable field.
 */
package com.beltevan.phone.android.business.course

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.business.article.Comment
import java.io.Serializable

data class CourseDetailEntity(
        val comments: List<Comment>,
        val cover: String,
        val has_access: Boolean,
        val id: Int,
        val is_finished: Boolean,
        val is_free: Boolean,
        var is_liked: Boolean,
        val is_select: Boolean,
        val is_vip_free: Boolean,
        val lessons: List<Lesson>?,
        val origin_price: Double,
        val sale_price: Double,
        val show_sale_count: Int,
        val title: String,
        val vip_sale_price: Double,
        val material_url: String?,
        // 资料列表
        @SerializedName("Materials")
        val materials: ArrayList<MaterialEntity>?,
        val teacher: String,
        val teacher_intro: String,
        val plan_lesson_count: Int,
        val detail: String,
        val type: String
) : Serializable {
    /**
     * Flattens every lesson's videos in lesson order, treating a null video list as empty, and
     * returns the first video whose isLearnFinished is false. Returns null when lessons is null or
     * every video is finished.
     */
    fun getDefVideo(): Video? {
        return lessons?.let {
            it.flatMap { lesson -> lesson.videos ?: arrayListOf() }.filter { video ->
                !video.isLearnFinished()
            }.firstOrNull()
        }
    }

    /**
     * True only when the course is not free but is free for VIP; for example, is_free=false with
     * is_vip_free=true gives true, and is_free=true gives false.
     */
    fun isVipCourse():Boolean{
        return !is_free && is_vip_free
    }

    fun isOfflineCourse():Boolean{
        // Any type other than TYPE_OFFLINE counts as not offline, not just TYPE_ONLINE.
        return type == CourseDetailEntity.TYPE_OFFLINE
    }

    companion object{
        const val TYPE_ONLINE = "online"
        const val TYPE_OFFLINE = "offline"
    }
}
