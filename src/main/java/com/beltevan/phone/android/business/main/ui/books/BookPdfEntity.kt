/*
 * PDF document record that supplies its title as the download file name and file_url as the
 * download address through DownloadableFile, plus a size string formatted on every read.
 */
package com.beltevan.phone.android.business.main.ui.books

import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import com.beltevan.phone.android.utils.CleanManagerUtils
import java.io.Serializable

data class BookPdfEntity(val cover: String, val created_at: String, val deleted_at: Any, val dir_id: Int, val file_url: String, val id: Int, val is_publish: Boolean,
                         val order_value: Int, val size: Int, val title: String) : Serializable, DownloadableFile {
    override fun fileName(): String {
        return title
    }

    override fun fileUrl(): String {
        return file_url
    }
    val finalShowSize: String get() = CleanManagerUtils.getFormatSize(size.toDouble())
}
