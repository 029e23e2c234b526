/*
 * Binds each discussion post into one row of the item_bbs_discuss layout, for a paged list that
 * gets load-more support mixed in from the adapter library. The list passed in becomes the
 * adapter's backing data, so the owning fragment clears and appends pages through the adapter. For
 * each row, convert loads the avatar as a circle and fills in the name, VIP badge, date, body and
 * counters. It shows a rounded cover image only when the post has a picture URL.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussEntity
import com.beltevan.phone.android.text.DisplayUtils
import com.beltevan.phone.android.text.toYmd

class DiscussListAdapter(list: MutableList<DiscussEntity>)
    : BaseQuickAdapter<DiscussEntity, BaseViewHolder>(
        R.layout.item_bbs_discuss, list
), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: DiscussEntity) {

        // 头像
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        // Glide ties the load to the image view, and CircleCrop as the bitmap transform clips the
        // avatar to a circle.
        Glide.with(ivAvatar)
                .load(item.member_info.avatar_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(ivAvatar)
        helper.setText(R.id.tvUserName, item.member_info.nick)
        // This helper toggles between visible and invisible, so the badge keeps its space when the
        // user is not VIP.
        helper.setVisible(R.id.ivVipIcon, item.member_info.is_vip)

        helper.setText(R.id.tvCreateTime, item.created_at.toYmd())
        helper.setText(R.id.tvContent, item.content)

        helper.setText(R.id.tvLikeCount, item.like_count.toString())
        helper.setText(R.id.tvCommentCount, item.show_comment_count.toString())
        helper.setText(R.id.tvSeeCount, item.share_count.toString())

        // 讨论区专属stats
        val tvLikeCount = helper.getView<TextView>(R.id.tvLikeCount)
        // The like counter ends up showing show_like_count, and its selected state mirrors
        // is_liked, so a state-based style can mark liked posts.
        tvLikeCount.text = item.show_like_count.toString()
        tvLikeCount.isSelected = item.is_liked

        val ivCover = helper.getView<ImageView>(R.id.ivCover)
        // Rows are recycled, so both branches set visibility; a null or blank URL hides the cover
        // with GONE so it takes no space.
        if (item.pic_url.isNullOrBlank()) {
            ivCover.visibility = View.GONE
        } else {
            ivCover.visibility = View.VISIBLE
            // 4 dp in pixels, used for all four corners, e.g. 12 px at 3x density.
            val radius = DisplayUtils.dp2px(4).toFloat()
            Glide.with(ivCover)
                    .load(item.pic_url)
                    .apply(RequestOptions.bitmapTransform(GranularRoundedCorners(radius, radius, radius, radius)))
                    .into(ivCover)
        }
    }
}
