/*
 * Binds book package entries to a list layout, showing only each package's title, and takes the
 * adapter library's load-more support through LoadMoreModule.
 */
package com.beltevan.phone.android.business.main.ui.books.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.books.BookPackageEntity

class BookPackageAdapter(private val bookPackages: MutableList<BookPackageEntity>) : BaseQuickAdapter<BookPackageEntity, BaseViewHolder>(
    R.layout.item_dd_book_package, bookPackages
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BookPackageEntity) {
        holder.setText(R.id.tvTitle, item.title)
    }

}
