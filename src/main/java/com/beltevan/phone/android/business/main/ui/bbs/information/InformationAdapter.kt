/*
 * Binds each article into a row of the shared announcement layout, for a paged list with load-more
 * support. Each row shows the title, a one-line summary and the creation date. buildMoreInfo
 * builds the summary by joining the non-empty parts among status, area, subject and target count,
 * in that order, with a spaced bar between them.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import android.graphics.Color
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.text.toYmd

class InformationAdapter(list: MutableList<ArticleDetailEntity>)
    : BaseQuickAdapter<ArticleDetailEntity, BaseViewHolder>(
        R.layout.item_common_announcement, list
), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ArticleDetailEntity) {
        helper.setText(R.id.tvTitle, item.title)
        helper.setText(R.id.tvMoreInfo, buildMoreInfo(item))
        helper.setText(R.id.tvDate, item.created_at.toYmd())
    }

    companion object {
        private val successColor: Int = Color.parseColor("#F3FFF0")
        private val normalColor: Int = Color.parseColor("#4ECC5E")
        private val failColor: Int = Color.parseColor("#4ECC5E")
    }

    /**
     * Empty or null parts are skipped, so no bare separators appear. For example, a status and a
     * subject with no area or count give "status  |  subject", and if every part is missing the
     * result is an empty builder.
     */
    private fun buildMoreInfo(item: ArticleDetailEntity): CharSequence {
        val elements: ArrayList<CharSequence> = arrayListOf()

        if (!item.getShowStatus().isNullOrEmpty()) {
            // getShowStatus is called a second time here, so the !! depends on it returning the
            // same non-null value again.
            elements.add(item.getShowStatus()!!)
        }
        if (!item.area.isNullOrEmpty()) {
            elements.add(item.area)
        }
        if (!item.subject.isNullOrEmpty()) {
            elements.add(item.subject)
        }
        if (!item.getShowTargetCount().isNullOrEmpty()) {
            elements.add(item.getShowTargetCount()!!)
        }

        return elements.joinTo(SpannableStringBuilder(), "  |  ")
    }

}
