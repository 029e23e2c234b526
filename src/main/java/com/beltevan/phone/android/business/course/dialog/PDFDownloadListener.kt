/*
 * Serves as OkDownload's DownloadListener for the download sheet. The class is abstract and leaves
 * fetchProgress and taskEnd unimplemented, so the compiler makes every subclass provide exactly
 * those two.
 */
package com.beltevan.phone.android.business.course.dialog

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * Gives every DownloadListener callback but fetchProgress and taskEnd an empty body, so a subclass
 * overrides only its progress and end handling; the dialog extends it anonymously for those.
 */
abstract class PDFDownloadListener : DownloadListener {
    override fun fetchStart(
        task: DownloadTask,
        blockIndex: Int,
        contentLength: Long
    ) {
    }

    override fun taskStart(task: DownloadTask) {
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    /**
     * This receives each block's HTTP response code. Because it does nothing here, server errors
     * are seen only through the cause passed to taskEnd.
     */
    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
    }

    /**
     * This fires when a saved breakpoint cannot be resumed and the file restarts from zero. The
     * cause is ignored, so a subclass that wants to report restarts must override this.
     */
    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {
    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

}
