/*
 * A course material item that a download works with through DownloadableFile, which uses its title
 * as the file name and its url as the file URL.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import java.io.Serializable

data class MaterialEntity(
    val title: String,
    val url: String,
    val show_size:String,
) : Serializable,DownloadableFile {
    override fun fileName(): String {
        return title
    }

    override fun fileUrl(): String {
        return url
    }
}
