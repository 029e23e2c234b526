/*
 * Maps each DownloadableFile to a local target: the app's Documents folder, or the external files
 * root if that is missing, plus fileName() with ".pdf" added. getStatus and buildTask use the same
 * url, folder and name, so the status the list shows refers to the same file that a download would
 * write. download enqueues the OkDownload task off the main thread. saveToDownloads copies a
 * finished file into MediaStore Downloads on Android 10 and later.
 */
package com.beltevan.phone.android.business.course.dialog

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PDFDownloadHelper {

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so both lookups can
     * yield null.
     */
    private fun getDownloadDir(context: Context) = context.getExternalFilesDir(
        Environment.DIRECTORY_DOCUMENTS
    ) ?: context.getExternalFilesDir(null)

    /**
     * For example, a fileName() of "Lesson 1" gives "Lesson 1.pdf".
     */
    private fun getFileName(entity: DownloadableFile) = "${entity.fileName()}.pdf"

    fun getStatus(context: Context, entity: DownloadableFile): StatusUtil.Status {
        val dir = getDownloadDir(context)
        val filename = getFileName(entity)
        // StatusUtil matches by url, parent path and file name, so these values must stay
        // identical to the ones used in buildTask.
        return StatusUtil.getStatus(entity.fileUrl(), dir!!.absolutePath, filename)
    }

    private fun buildTask(context: Context, entity: DownloadableFile): DownloadTask {
        val dir = getDownloadDir(context)
        val filename = getFileName(entity)
        return DownloadTask.Builder(entity.fileUrl(), dir!!)
            .setFilename(filename)
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(true)
            .build()
    }

    suspend fun download(
        context: Context,
        entity: DownloadableFile,
        listener: DownloadListener
    ) {
        // enqueue returns at once, so this suspends only while the task is built and queued, not
        // until the download ends.
        withContext(Dispatchers.IO) {
            val task = buildTask(context, entity)
            task.enqueue(listener)
        }
    }

    // Copies the file into the public Downloads collection (Android 10 and later only)
    fun saveToDownloads(
        context: Context,
        file: File
    ) {
        // MediaStore.Downloads and RELATIVE_PATH exist only from API 29, so older versions keep
        // just the app-folder copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }

        try {
            val resolver = context.contentResolver
            val inputStream = BufferedInputStream(file.inputStream())
            val values = ContentValues()
            values.put(MediaStore.Downloads.DISPLAY_NAME, file.name)
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

            // If insert returns null, no entry is created and nothing is written.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                val stream = resolver.openOutputStream(uri)
                if (stream != null) {
                    val outputStream = BufferedOutputStream(stream)
                    val buf = ByteArray(1024)
                    var len: Int
                    // This copies in 1024-byte chunks until read returns -1 at end of file.
                    while (inputStream.read(buf).also { len = it } >= 0) {
                        outputStream.write(buf, 0, len)
                        outputStream.flush()
                    }
                    outputStream.close()
                }
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
