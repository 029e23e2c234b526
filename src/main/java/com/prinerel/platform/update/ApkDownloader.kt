/*
 * Starts APK downloads through DownloadManager, keeping one download for each file name across
 * instances, and opens the system installer for a finished file. download names the file, deletes
 * any stale copy, enqueues the request, registers a completion receiver for that id and records
 * the id. Installer shares the file through a FileProvider with read access granted to the
 * installer.
 */
package com.prinerel.platform.update

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.prinerel.platform.update.receiver.DownloadCompleteReceiver
import com.prinerel.platform.update.util.Notifier
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads an APK through the system DownloadManager into the app's external files dir
 * (Download/). DownloadCompleteReceiver hands the finished file to Installer.
 */
class ApkDownloader(context: Context) {

    /**
     * The application context keeps the downloader and its receiver from holding on to an
     * activity.
     */
    private val appContext = context.applicationContext

    private val downloadManager =
        appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Returns the download id, or -1 when the request could not be enqueued (a toast says so).
     * A download of the same version that is still running is reused instead of restarted.
     */
    fun download(apkInfo: ApkInfo, config: UpdateConfig): Long {
        // Example: appKey "update" and version 2.1.0 give "update_2.1.0.apk", which is also the
        // key into runningDownloads.
        val fileName = "${config.appKey}_${apkInfo.versionName}.apk"
        val running = runningDownloads[fileName]
        // An entry for a download that has finished, failed or been removed fails isRunning and is
        // replaced by the new id below.
        if (running != null && isRunning(running)) {
            return running
        }
        return try {
            // DownloadManager renames instead of overwriting, so a stale file is removed first.
            appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?.let { File(it, fileName) }
                ?.takeIf { it.exists() }
                ?.delete()
            // The notification stays up while the download runs and after it completes.
            val request = DownloadManager.Request(Uri.parse(apkInfo.downloadUrl))
                .setTitle(config.appName)
                .setMimeType(MIME_APK)
                .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val id = downloadManager.enqueue(request)
            // Each download gets its own receiver, created for this id.
            registerCompleteReceiver(id)
            runningDownloads[fileName] = id
            Notifier.showToast("开始下载")
            id
        } catch (e: Exception) {
            // Bad URL, no external storage, or DownloadManager disabled.
            Notifier.showToast("下载失败请重新下载")
            -1L
        }
    }

    private fun isRunning(id: Long): Boolean {
        // The statuses are bit flags, so OR-ing them matches any of the three.
        val query = DownloadManager.Query().setFilterById(id).setFilterByStatus(
            DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
        )
        // A row exists only while the id is in one of those states; a failed query counts as not
        // running, which lets a new download start.
        return runCatching { downloadManager.query(query)?.use { it.moveToFirst() } == true }
            .getOrDefault(false)
    }

    private fun registerCompleteReceiver(id: Long) {
        // Registered on the application context; the receiver unregisters itself when done.
        val receiver = DownloadCompleteReceiver(id)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from the system's download provider, so it must be exported.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }
    }

    object Installer {

        /**
         * Opens the system package installer for the APK at path, shared through the
         * "<packageName>.updateFileProvider" FileProvider.
         */
        @JvmStatic
        fun installApk(context: Context, path: String?) {
            val file = path?.let { File(it) }
            if (file == null || !file.exists()) {
                Notifier.showToast("安装包不存在")
                return
            }
            // The file must lie under a path declared for that provider authority, or
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(context, context.packageName + AUTHORITY_SUFFIX, file)
            // The read permission lets the installer open the content Uri, and NEW_TASK lets a
            // context that is not an activity start it.
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, MIME_APK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Notifier.showToast("无法打开安装程序")
            }
        }
    }

    /**
     * Kept in the companion so that every ApkDownloader instance sees the same map, including the
     * new one ApkUpdateApi creates on each tap.
     */
    companion object {
        private const val MIME_APK = "application/vnd.android.package-archive"
        private const val AUTHORITY_SUFFIX = ".updateFileProvider"

        // File name -> id of the last download enqueued for it in this process.
        private val runningDownloads = ConcurrentHashMap<String, Long>()
    }
}
