/*
 * Binds each OfflineCourse to a grid card: it sizes the cover to fill half the screen width, loads
 * the cover image with rounded top corners, fills in the text fields and strikes through the
 * original price. Implementing LoadMoreModule gives the adapter the loadMoreModule that the list
 * activity uses for paging.
 */
package com.beltevan.phone.android.business.course.offline.list

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.course.OfflineCourse
import com.beltevan.phone.android.text.DisplayUtils

class OfflineCourseListAdapter(private var list: MutableList<OfflineCourse>) :
    BaseQuickAdapter<OfflineCourse, BaseViewHolder>(R.layout.item_common_course_offline, list),
    LoadMoreModule {

    private fun resizeCover(ivCover: ImageView) {
        // If dp2px(36) returns 108 on a 1080px-wide screen, each cover is (1080 - 108) / 2 = 486px
        // wide and 486 * 85 / 170 = 243px tall, a 2:1 ratio.
        val coverWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(36)) / 2
        val lp = ivCover.layoutParams
        lp.width = coverWidth
        lp.height = (coverWidth * 85f / 170).toInt()
        ivCover.layoutParams = lp
    }

    private fun loadCover(ivCover: ImageView, item: OfflineCourse) {
        // Only the top-left and top-right corners get a 4dp radius, and the bottom corners stay
        // square.
        val corner = GranularRoundedCorners(
            DisplayUtils.dp2px(4).toFloat(),
            DisplayUtils.dp2px(4).toFloat(),
            0f,
            0f
        )
        // CenterCrop runs before the rounding, so the corners are cut from the already cropped
        // image.
        Glide.with(ivCover).load(item.cover).apply(
            RequestOptions().transform(
                MultiTransformation(
                    CenterCrop(),
                    corner
                )
            )
        ).into(ivCover)
    }

    override fun convert(holder: BaseViewHolder, item: OfflineCourse) {
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        resizeCover(ivCover)
        loadCover(ivCover, item)
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvTeacherName, item.teacher)
        holder.setText(R.id.tvTeacherLevel, item.teacher_intro)
        holder.setText(R.id.tvPrice, "¥ ${item.sale_price}")
        holder.getView<TextView>(R.id.tvRowPrice).let {
            // Assigning flags replaces the paint's existing flags with just strike-through and
            // anti-aliasing.
            it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            it.text = "¥ ${item.origin_price}"
        }
    }

}
