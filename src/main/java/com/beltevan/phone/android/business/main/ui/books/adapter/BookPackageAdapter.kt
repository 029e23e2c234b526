package com.beltevan.phone.android.business.main.ui.books.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.g.d_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.books.BookPackageEntity

/**
 * One row per BookPackageEntity, inflated from item_dd_book_package.
 */
class BookPackageAdapter(private val bookPackages: List<BookPackageEntity>) : BaseQuickAdapter<BookPackageEntity, BaseViewHolder>(
    R.layout.item_dd_book_package, bookPackages
), d_2 {

    /**
     * Only the title is bound; no other package field appears in the row.
     */
    override fun convert(holder: BaseViewHolder, item: BookPackageEntity) {
        holder.setText(R.id.tvTitle, item.title)
    }

}
