/*
 * Binds exam entries to list rows, showing each title and a PDF action whose label and enabled
 * state follow the item's download status from PDFDownloadHelper. LoadMoreModule adds load-more
 * paging to the adapter.
 */
package com.beltevan.phone.android.business.exam

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.liulishuo.okdownload.StatusUtil
import com.beltevan.phone.android.business.course.dialog.PDFDownloadHelper
import com.beltevan.phone.android.business.main.ui.exam.ExamEntity

class ExamAdapter(list: MutableList<ExamEntity>) :
    BaseQuickAdapter<ExamEntity, BaseViewHolder>(R.layout.item_exam_list, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExamEntity) {
        val tvDownloadPdf = holder.getView<TextView>(R.id.tvDownloadPdf)
        holder.setText(R.id.tvTitle, item.title)
        // The see-PDF view is hidden when answer_url is null or empty, so only exams with an
        // answer link show it.
        holder.setGone(R.id.tvSeePdf, item.answer_url.isNullOrEmpty())
        // isEnabled is set in every branch because recycled holders keep the previous row's state.
        tvDownloadPdf.text = when (PDFDownloadHelper.getStatus(context, item)) {
            StatusUtil.Status.COMPLETED -> {
                tvDownloadPdf.isEnabled = true
                "查看"
            }
            StatusUtil.Status.PENDING,
            StatusUtil.Status.RUNNING -> {
                // Pending or running downloads disable the button, so taps are ignored until the
                // status changes.
                tvDownloadPdf.isEnabled = false
                "下载中"
            }
            else -> {
                tvDownloadPdf.isEnabled = true
                "下载"
            }
        }
    }
}
