/*
 * Binds each BookPdfEntity to an item_dd_pdf row, showing its title and display size. Implementing
 * LoadMoreModule gives the adapter the loadMoreModule that the detail screen uses for paging.
 */
package com.beltevan.phone.android.business.book

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.books.BookPdfEntity

/**
 * pdfList is passed to the base adapter as its backing data.
 */
class BookPdfAdapter(private val pdfList: MutableList<BookPdfEntity>) :
    BaseQuickAdapter<BookPdfEntity, BaseViewHolder>(R.layout.item_dd_pdf, pdfList),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BookPdfEntity) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvFileSize, item.finalShowSize)
    }
}
