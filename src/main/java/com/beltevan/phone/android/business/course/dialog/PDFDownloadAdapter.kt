/*
 * Fills each row of the material list with the item's title and size, and sets a download button
 * whose label and enabled state come from PDFDownloadHelper.getStatus for that item. The file it
 * checks is the one a download would write. Passing MaterialEntity to that helper means
 * MaterialEntity is a DownloadableFile.
 */
package com.beltevan.phone.android.business.course.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.liulishuo.okdownload.StatusUtil
import com.beltevan.phone.android.business.course.MaterialEntity

class PDFDownloadAdapter(list: MutableList<MaterialEntity>)
    : BaseQuickAdapter<MaterialEntity, BaseViewHolder>(R.layout.item_pdf_download, list) {

    override fun convert(holder: BaseViewHolder, item: MaterialEntity) {
        holder.setText(R.id.tvName, item.title)
        holder.setText(R.id.tvFileSize, item.show_size)
        val view = holder.getView<TextView>(R.id.tvDownloadPdf)
        // The status is recomputed on every bind, so the dialog's notifyItemChanged calls are what
        // make the label follow a running download.
        val status = PDFDownloadHelper.getStatus(context, item)
        view.text = when(status) {
            // A finished, pending or running file disables the button so the same file cannot be
            // enqueued twice from this row.
            StatusUtil.Status.COMPLETED -> {
                view.isEnabled = false
                "已下载"
            }
            StatusUtil.Status.PENDING -> {
                view.isEnabled = false
                "下载中"
            }
            StatusUtil.Status.RUNNING -> {
                view.isEnabled = false
                "下载中"
            }
            else -> {
                // Any other status, such as IDLE or UNKNOWN, leaves the button clickable with the
                // plain download label.
                view.isEnabled = true
                "下载"
            }
        }
    }
}
