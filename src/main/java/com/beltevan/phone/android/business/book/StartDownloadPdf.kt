/*
 * Downloads a PDF for the book package detail screen after requesting storage write permission. It
 * redraws the tapped row on each progress update and again when the task ends. When the download
 * completes, the file is passed to PDFDownloadHelper.saveToDownloads, and other end states only
 * redraw the row. Because it is a suspend function, it has to be called from a coroutine.
 */
package com.beltevan.phone.android.business.book

import android.Manifest
import lib.kit.ui.toast.ToastUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import com.beltevan.phone.android.business.course.dialog.PDFDownloadHelper
import com.beltevan.phone.android.business.course.dialog.PDFDownloadListener
import com.beltevan.phone.android.utils.permission.getPermissionFromActivity

suspend fun BookPackageDetailActivity.startDownloadPdf(entity: DownloadableFile, position: Int) {
    // 检查存储权限
    val hasPermission = getPermissionFromActivity(
        this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        true
    )
    // Without permission it shows a toast and starts no download.
    if (!hasPermission) {
        ToastUtils.show("存储权限未允许，无法下载")
        return
    }
    PDFDownloadHelper.download(this, entity, object : PDFDownloadListener() {
        override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
            // Each progress chunk re-binds the row at position, so position must still refer to
            // the same entity when the callbacks arrive.
            adapter.notifyItemChanged(position)
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            adapter.notifyItemChanged(position)
            // Only the COMPLETED status triggers the save, and a null file is skipped.
            when (StatusUtil.getStatus(task)) {
                StatusUtil.Status.COMPLETED -> task.file?.let {
                    PDFDownloadHelper.saveToDownloads(
                        this@startDownloadPdf,
                        it
                    )
                }
                else -> {}
            }
        }
    })
}
