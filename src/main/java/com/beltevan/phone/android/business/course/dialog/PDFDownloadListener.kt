package com.beltevan.phone.android.business.course.dialog

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * Gives every DownloadListener callback an empty body, so a subclass overrides only the events it
 * cares about and ignores the rest. It is open for that reason; the dialog extends it anonymously
 * for its progress and end handling.
 */
open class PDFDownloadListener : DownloadListener {
    override fun d(
        task: DownloadTask,
        blockIndex: Int,
        contentLength: Long
    ) {
    }

    override fun a(task: DownloadTask) {
    }

    override fun c(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
    }

    override fun i(
        task: DownloadTask,
        responseCode: Int,
        blockCount: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun e(task: DownloadTask, info: BreakpointInfo) {
    }

    override fun h(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {
    }

    override fun j(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun f(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun k(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

}
