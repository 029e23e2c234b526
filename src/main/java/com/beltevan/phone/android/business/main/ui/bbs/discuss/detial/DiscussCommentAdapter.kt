/*
 * Binds discussion comments into list rows and lets the user like or unlike each comment from its
 * count text. convert fills the name, text, date, VIP icon, optional reply target and a round
 * avatar, then wires a click on the count view to changeLikeState. That method calls the
 * repository on the supplied coroutine scope. It changes the Comment object itself only when the
 * call succeeds. updateLikeView then redraws the count and selected state from that object, so the
 * list data drives both.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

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
import com.beltevan.phone.android.text.toYmd
import com.beltevan.phone.android.utils.ClickGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DiscussCommentAdapter(private val coroutineScope: CoroutineScope, list: MutableList<Comment>) : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_bbs_discuss_comment, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Comment) {
        val headIcon = holder.getView<ImageView>(R.id.ivAvatar)
        holder.setText(R.id.tvUserName, item.member_info.nick)
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvCreateTime, item.created_at.toYmd())
        holder.setGone(R.id.ivVipIcon, !item.member_info.is_vip)
        // The reply name and icon are shown only when the comment answers another member.
        holder.setVisible(R.id.tvReplyUserName, item.reply_member_info != null)
        holder.setVisible(R.id.ivReplyIcon, item.reply_member_info != null)
        item.reply_member_info?.run {
            holder.setText(R.id.tvReplyUserName, nick.toString())
        }
        val likeCount = holder.getView<TextView>(R.id.tvLikeCount)
        updateLikeView(likeCount, item)

        likeCount.setOnClickListener {
            changeLikeState(likeCount, item)
        }
        Glide.with(headIcon).load(item.member_info.avatar_url).apply(RequestOptions.bitmapTransform(CircleCrop())).into(headIcon)
    }

    private fun changeLikeState(view: TextView, data: Comment) {
        // Returns without any request when ClickGuard.check() is true.
        if (ClickGuard.check()) return
        // Example: an unliked comment with 4 likes becomes liked with 5 after giveLike succeeds.
        // On failure it stays at 4 and unliked. The view is redrawn either way.
        coroutineScope.launch {
            val likeBody = LikeBody(data.id, "comment")
            if (!data.is_liked) {
                val isSuccess = CoreRepository.giveLike(null, likeBody)
                if (isSuccess) {
                    data.is_liked = true
                    data.show_like_count++
                }
            } else {
                val isSuccess = CoreRepository.cancelLike(null, likeBody)
                if (isSuccess) {
                    data.is_liked = false
                    data.show_like_count--
                }
            }
            updateLikeView(view, data)
        }
    }

    private fun updateLikeView(view: TextView, data: Comment) {
        view.text = data.show_like_count.toString()
        // The selected state carries the liked look, so it must follow is_liked on every bind and
        // after every toggle.
        view.isSelected = data.is_liked
    }

}
