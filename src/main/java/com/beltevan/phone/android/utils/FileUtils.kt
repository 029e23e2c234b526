/*
 * Turns a picked Uri into a local file path, copying content Uris into the cache folder.
 */
package com.beltevan.phone.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {
    /**
     * The path of a file Uri; a content Uri is copied to the cache folder first. "" when it
     * cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path ?: ""
        }
        return try {
            // The display name becomes the copy's name; when there is none it falls back to the
            // Uri's last segment and then to "file".
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: (uri.lastPathSegment ?: "file")
            // A file with the same name in cacheDir is overwritten, and CacheUtils.clear removes
            // the copy along with the rest of the cache.
            val file = File(context.cacheDir, name)
            // A null stream returns "" before any path is given out.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return ""
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
