/*
 * Draws video rows under view type 2. It reads unlocked and selectedItem, which the fragment sets,
 * so the adapter must be notified after either changes. Taps go to itemClickListener.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.course.Video

class VideoProvider : BaseNodeProvider() {

    private val viewType = 2
    private val layoutRes = R.layout.item_course_section
    var itemClickListener: ((BaseNode, Int) -> Unit)? = null
    var unlocked: Boolean = false

    var selectedItem: BaseNode? = null

    override val itemViewType: Int
        get() = viewType

    override val layoutId: Int
        get() = layoutRes

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val section = item as? Video ?: return
        // The bottomView is shown only on a lesson's last video.
        helper.setGone(R.id.bottomView, !section.isLastNode)
        // Demo videos always get the play icon; other videos show the lock until unlocked is true.
        val iconRes = if (!unlocked && !section.is_demo) {
            R.drawable.course_list_ic_lock
        } else {
            R.drawable.course_list_ic_play
        }

        helper.setTextColor(
            R.id.tvTitle,
            context.resources.getColor(if (section == selectedItem) {
                R.color.colorPrimary
            } else {
                R.color.commonTextBlack
            })
        )

        // Finished videos show the finished group and hide the progress text. Unfinished ones show
        // the text: the unlearned label, or the learned-to text with the rate, e.g. learned_rate
        // 45 gives 已学习至45%.
        helper.setGone(R.id.groupFinished, !section.isLearnFinished())
        helper.setGone(R.id.tvLearnProgress, section.isLearnFinished())
        helper.setText(R.id.tvLearnProgress, if (section.isUnLearn()) {
            "未学习"
        } else {
            "已学习至${section.learned_rate}%"
        })
        helper.setImageResource(R.id.ivSectionIcon, iconRes)
        helper.setText(R.id.tvTitle, section.title)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        super.onClick(helper, view, data, position)
        // The listener receives the tapped node and its adapter position. With no listener set, a
        // tap does nothing beyond the base behaviour.
        itemClickListener?.invoke(data, position)
    }
}
