/*
 * Binds video adverts into cards for a load-more list. For each bound item, convert first resizes
 * the cover from the item's index in data. It then fills the title, play count, like count and
 * author·category text. Last, it loads the cover through Glide with a center crop and rounding on
 * the top corners. The full-row size for every seventh item applies only when indentLastInRow is
 * true; otherwise all covers take half the screen.
 */
package com.beltevan.phone.android.business.main.ui.course.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.text.DisplayUtils

class CourseVideoAdapter(
    list: MutableList<VideoAdvert>, layoutResId: Int = R.layout.item_common_video,
    private var indentLastInRow: Boolean = false,
) : BaseQuickAdapter<VideoAdvert, BaseViewHolder>(layoutResId, list), LoadMoreModule {

    private fun updateCoverSize(holder: BaseViewHolder, position: Int) {
        val screenWidth = DisplayUtils.screenWidth(context)
        // Every seventh item spans the full row, the others take half of it
        val coverWidth = if (indentLastInRow && position % 7 == 6) {
            screenWidth - DisplayUtils.dp(24)
        } else {
            (screenWidth - DisplayUtils.dp(36)) / 2
        }
        val coverHeight = coverWidth * 95f / 170
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        ivCover.layoutParams.apply {
            width = coverWidth
            height = coverHeight.toInt()
        }.also {
            ivCover.layoutParams = it
        }
    }

    override fun convert(holder: BaseViewHolder, item: VideoAdvert) {
        // The position comes from data.indexOf, which returns the first matching entry, not the
        // holder's adapter position.
        updateCoverSize(holder, data.indexOf(item))
        // 标题
        holder.setText(R.id.tvTitle, item.title)
        // 播放数
        holder.setText(R.id.tvPlayCount, "${item.play_count}")
        // 点赞量
        holder.setText(R.id.tvLikeCount, "${item.show_like_count}")
        holder.setText(
            R.id.tvVideoInfo, "${item.author.nick}·${item.show_category}"
        )
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        // Only the top corners are rounded
        val roundedCorners = GranularRoundedCorners(
            DisplayUtils.dp(4).toFloat(), DisplayUtils.dp(4).toFloat(), 0f, 0f
        )
        // MultiTransformation applies CenterCrop() first and the corner rounding second.
        val options = RequestOptions().transform(MultiTransformation(CenterCrop(), roundedCorners))
        Glide.with(ivCover).load(item.cover)
            .apply(options).into(ivCover)
    }

}
