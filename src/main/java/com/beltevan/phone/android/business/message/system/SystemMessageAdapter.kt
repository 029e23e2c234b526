/*
 * Binds each SystemMessageEntity to a list row: title, a toYmd date, an optional cover image and
 * the content text. Implementing LoadMoreModule gives the adapter the loadMoreModule that
 * SystemMessageActivity uses to page.
 */
package com.beltevan.phone.android.business.message.system

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.text.DisplayUtils
import com.beltevan.phone.android.text.toYmd

class SystemMessageAdapter(
        list: MutableList<SystemMessageEntity>
) : BaseQuickAdapter<SystemMessageEntity, BaseViewHolder>(R.layout.item_system_message, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SystemMessageEntity) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvCreateTime, item.created_at.toYmd())
        val ivContent = holder.getView<ImageView>(R.id.ivContent)
        // A null or empty cover makes the image GONE, so it takes no space in the row.
        val visibility = if (item.cover.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        ivContent.visibility = visibility
        // Glide is called for every row, even with no cover. CenterCrop runs before
        // RoundedCorners, so the 4dp corners, converted to pixels, are cut from the cropped
        // bitmap.
        Glide.with(ivContent)
                .load(item.cover)
                .apply(RequestOptions()
                        .transform(MultiTransformation(CenterCrop(), RoundedCorners(DisplayUtils.dp2px(4))))
                ).into(ivContent)
        holder.setText(R.id.tvContent, item.content)
        // setVisible hides empty content as INVISIBLE, so it keeps its space, unlike the cover.
        holder.setVisible(R.id.tvContent, !item.content.isNullOrEmpty())
    }

}
