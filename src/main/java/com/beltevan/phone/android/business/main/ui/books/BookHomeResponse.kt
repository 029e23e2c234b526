/*
 * Books home payload pairing book goods details with document directory packages; Serializable.
 */
package com.beltevan.phone.android.business.main.ui.books

import com.beltevan.phone.android.business.pay.GoodsDetailEntity
import java.io.Serializable

data class BookHomeResponse(val book_list: List<GoodsDetailEntity>, val doc_dir_list: List<BookPackageEntity>) : Serializable
