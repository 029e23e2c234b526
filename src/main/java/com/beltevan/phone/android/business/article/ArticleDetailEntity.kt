/*
 * Holds one article as read from the article endpoints and turns its status, subject, area and
 * target count into display text and tags. The status drives both getStatusTag and getShowStatus,
 * so only the STATUS_UNDERWAY and STATUS_BEFORE values produce a label, and a null or any other
 * status yields none. The tags property builds a fresh list on every read, so changes a caller
 * makes to that list are not kept on the entity.
 */
package com.beltevan.phone.android.business.article

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import java.io.Serializable

data class ArticleDetailEntity(
    val author: String,
    val comment_count: Int,
    val play_count: Int,
    val comments: MutableList<Comment>,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    var is_liked: Boolean,
    val is_publish: Boolean,
    var like_count: Int,
    val select_begin_time: String,
    val select_end_time: String,
    val share_count: Int,
    val show_comment_count: Int,
    var show_like_count: Int,
    val show_share_count: Int,
    var show_play_count: Int,
    val title: String,
    val updated_at: String,
    val virtual_comment_count: Int,
    val virtual_like_count: Int,
    val virtual_share_count: Int,
    val virtual_play_count: Int,
    val cover: String?,//封面
    val detail: String,
    val status: String?,//报名状态：underWay 或 before
    val subject: String?,//科目
    val area: String?,//地区
    val target_count: Int,//要招多少个人
) : Serializable {
    companion object {
        const val STATUS_BEFORE = "before"
        const val STATUS_UNDERWAY = "underWay"
    }

    /**
     * The match is exact and case-sensitive, so a status of "underway" or "BEFORE" returns null
     * and adds no status tag.
     */
    private fun getStatusTag(): ArticleTag? {
        return when (status) {
            STATUS_UNDERWAY -> {
                ArticleTag("#FFFFF3F2", "#FFFA5A65", "#FFFA5A65", "报名中")
            }
            STATUS_BEFORE -> {
                ArticleTag("#FFF0F7FF", "#FF518AFF", "#FF518AFF", "即将开始")
            }
            else -> {
                null
            }
        }
    }


    /**
     * Returns the status text with a single color over all of it, or null for any status other
     * than the two constants.
     */
    fun getShowStatus(): CharSequence? {
        val span: SpannableString
        val colorSpan: ForegroundColorSpan
        when (status) {
            STATUS_UNDERWAY -> {
                span = SpannableString("正在报名")
                colorSpan = ForegroundColorSpan(Color.parseColor("#4ECC5E"))
            }
            STATUS_BEFORE -> {
                span = SpannableString("即将报名")
                colorSpan = ForegroundColorSpan(Color.parseColor("#526DE3"))
            }
            else -> return null
        }
        // The span runs from 0 to the text length. INCLUSIVE_EXCLUSIVE means text inserted at the
        // start takes the color, while text appended at the end does not.
        span.setSpan(colorSpan, 0, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return span
    }

    fun getShowTargetCount(): CharSequence? {
        // Zero or negative counts return null instead of a label.
        if (target_count <= 0) {
            return null
        }
        val span = SpannableString("招${target_count}人")
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FA5A65"))
        // Only the digits are colored. The prefix is one character, so for target_count 25 the
        // text is 招25人 and the span runs from 1 to 3, covering "25". INCLUSIVE_INCLUSIVE means
        // text inserted at either edge also takes the color.
        span.setSpan(colorSpan, 1, target_count.toString().length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return span
    }

    /**
     * The list is rebuilt in a fixed order: status, subject, area, then target count. Each entry
     * is skipped when its value is null, empty or not positive, so the list can be empty.
     */
    val tags: MutableList<ArticleTag>
        get() {
            val tags = mutableListOf<ArticleTag>()
            getStatusTag()?.let {
                tags.add(it)
            }
            if (!subject.isNullOrEmpty()) {
                tags.add(ArticleTag("#FFF3FFF0", "#FF4ECC5E", "#FF4ECC5E", subject))
            }
            if (!area.isNullOrEmpty()) {
                tags.add(ArticleTag("#FFFFF9F0", "#FFFEA345", "#FFFEA345", area))
            }
            if (target_count > 0) {
                tags.add(ArticleTag("#FFF8F5FF", "#FF7B66FF", "#FF7B66FF", "招考${target_count}人"))
            }
            return tags
        }

}
