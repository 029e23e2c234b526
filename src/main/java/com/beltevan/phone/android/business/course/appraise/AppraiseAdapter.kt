/*
 * Binds comment records into list rows showing avatar, nickname, text, a VIP badge, an optional
 * reply target and a like count, with load-more support from the adapter's module. Tapping the
 * like count launches a coroutine in the supplied scope that asks the repository to add or remove
 * a like. The Comment is changed in place only when that call succeeds, and then the count view is
 * redrawn. Like state lives on each Comment rather than in the adapter, so a later rebind shows
 * the updated values.
 */
package com.beltevan.phone.android.business.course.appraise

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.utils.ClickGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppraiseAdapter(
    private val coroutineScope: CoroutineScope,
    list: MutableList<Comment>
) :
    BaseQuickAdapter<Comment, BaseViewHolder>(
        R.layout.item_student_appraise,
        list
    ), LoadMoreModule {
    private fun changeLikeState(view: TextView, comment: Comment) {
        // When the guard reports a fast click, the tap is ignored and no request is sent.
        if (ClickGuard.isFastClick()) {
            return
        }

        // Toggle the like on the server, then update the local state on success
        coroutineScope.launch {
            val likeBody = LikeBody(comment.id, "comment")
            // The direction follows the local flag: with is_liked false and a count of 4, giveLike
            // is called, and success gives true and 5.
            if (!comment.is_liked) {
                if (CoreRepository.giveLike(null, likeBody)) {
                    comment.is_liked = true
                    comment.show_like_count += 1
                }
            } else {
                if (CoreRepository.cancelLike(null, likeBody)) {
                    comment.is_liked = false
                    comment.show_like_count -= 1
                }
            }

            // Runs even when the request failed, which just redraws the unchanged values.
            refreshLikeState(view, comment)
        }
    }

    private fun refreshLikeState(view: TextView, comment: Comment) {
        view.text = comment.show_like_count.toString()
        view.isSelected = comment.is_liked
    }

    override fun convert(helper: BaseViewHolder, item: Comment) {
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        helper.setText(R.id.tvUserName, item.member_info.nick)
        helper.setText(R.id.tvAppraise, item.content)

        val tvLikeCount = helper.getView<TextView>(R.id.tvLikeCount)
        refreshLikeState(tvLikeCount, item)
        // The listener is set again on every bind, so it acts on the comment bound at that moment.
        tvLikeCount.setOnClickListener {
            changeLikeState(tvLikeCount, item)
        }

        // Passing false to setGone shows the badge and passing true hides it.
        if (item.member_info.is_vip) {
            helper.setGone(R.id.ivVipIcon, false)
        } else {
            helper.setGone(R.id.ivVipIcon, true)
        }

        // Both reply views appear only when reply_member_info is non-null, and setVisible keeps
        // their space when they are hidden.
        helper.setVisible(R.id.tvReplyUserName, item.reply_member_info != null)
        helper.setVisible(R.id.ivReplyIcon, item.reply_member_info != null)
        item.reply_member_info?.let { memberInfo ->
            helper.setText(R.id.tvReplyUserName, memberInfo.nick.toString())
        }

        // Loads the avatar cropped to a circle, showing the default drawable until it arrives.
        Glide.with(ivAvatar)
            .load(item.member_info.avatar_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.avatar_def)
            .into(ivAvatar)
    }
}
