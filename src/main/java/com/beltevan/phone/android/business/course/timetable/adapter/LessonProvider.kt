/*
 * Draws chapter rows (Lesson nodes) in the timetable list under view type 1, the value
 * TimetableAdapter.getItemType returns for a Lesson. A full bind sets the title and picks the
 * expanded or collapsed look from isExpanded. A tap asks the adapter to toggle the chapter with
 * payload 110. The payload bind then only restyles the row and leaves the title alone.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.course.Lesson

class LessonProvider : BaseNodeProvider() {

    /**
     * Must stay equal to the value TimetableAdapter.getItemType returns for Lesson, or chapter
     * rows get no provider.
     */
    private val viewType = 1

    private val layoutRes = R.layout.item_course_chapter

    override val itemViewType: Int
        get() = viewType

    override val layoutId: Int
        get() = layoutRes

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val lesson = item as? Lesson ?: return
        helper.setText(R.id.tvTitle, lesson.title)
        if (lesson.isExpanded) {
            applyExpandedStyle(helper, false)
        } else {
            applyCollapsedStyle(helper, false)
        }
    }

    /**
     * Used by the payload path; reads the chapter's current isExpanded after the toggle has
     * flipped it.
     */
    private fun applyChapterStyle(helper: BaseViewHolder, item: BaseNode, enableAnimation: Boolean) {
        val lesson = item as? Lesson ?: return
        if (lesson.isExpanded) {
            applyExpandedStyle(helper, enableAnimation)
        } else {
            applyCollapsedStyle(helper, enableAnimation)
        }
    }

    /**
     * Expanded chapters get the expand background, an up arrow and a white title.
     * applyCollapsedStyle sets the matching collapsed background, a down arrow and a black title.
     */
    private fun applyExpandedStyle(helper: BaseViewHolder, enableAnimation: Boolean) {
        val container = helper.getView<LinearLayout>(R.id.rootContainer)
        val ivArrow = helper.getView<ImageView>(R.id.ivArrow)
        val tvTitle = helper.getView<TextView>(R.id.tvTitle)
        container.setBackgroundResource(R.drawable.bg_course_chapter_item_expand)
        ivArrow.setImageResource(R.drawable.nbclass_course_ic_arrow_up)
        tvTitle.setTextColor(context.resources.getColor(R.color.white))
    }

    private fun applyCollapsedStyle(helper: BaseViewHolder, enableAnimation: Boolean) {
        val container = helper.getView<LinearLayout>(R.id.rootContainer)
        val ivArrow = helper.getView<ImageView>(R.id.ivArrow)
        val tvTitle = helper.getView<TextView>(R.id.tvTitle)
        container.setBackgroundResource(R.drawable.bg_course_chapter_item_collapse)
        ivArrow.setImageResource(R.drawable.nbclass_course_ic_arrow_down)
        tvTitle.setTextColor(context.resources.getColor(R.color.commonTextBlack))
    }

    /**
     * Partial rebind: the row is restyled only when payload 110 is present. Any other payload
     * leaves the row as it is, without a full rebind.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        if (payloads.any { it == 110 }) {
            applyChapterStyle(helper, item, false)
        }
    }

    /**
     * Tapping a chapter toggles it through the adapter, which shows or hides its video rows and
     * then reaches the payload convert above.
     */
    override fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        super.onClick(helper, view, data, position)
        // Payload 110 makes the chapter restyle for its new expand state
        getAdapter()?.expandOrCollapse(
            position, true,
            true,
            110
        )
    }
}
