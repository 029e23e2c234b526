/*
 * An extension that bumps an article's counter and redraws its adapter row.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import com.chad.library.adapter.base.BaseQuickAdapter
import com.beltevan.phone.android.business.article.ArticleDetailEntity

/**
 * Counts the opened article as read once more and redraws its row (position excludes headers).
 */
fun ArticleDetailEntity.markEntityRead(adapter: BaseQuickAdapter<*, *>, position: Int) {
    show_play_count += 1
    // Adding headerLayoutCount turns the data index into an adapter position: with one header,
    // data position 2 redraws row 3.
    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
}
