/*
 * Measures and empties the app's internal and external cache folders, and formats the total as a
 * short size string.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The app's cache: the internal cache folder and, when present, the external one.
 */
object CacheUtils {
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /**
     * Walks folders recursively; a folder that listFiles cannot read counts as 0.
     */
    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    /**
     * e.g. "0B", "12.5KB", "3.2MB".
     */
    fun totalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        val kb = size / 1024.0
        val mb = kb / 1024.0
        return when {
            // Example: 12800 bytes gives kb 12.5 and mb about 0.012, so "12.5KB"; exactly 1024
            // bytes gives "1.0KB".
            size < 1024 -> "${size}B"
            mb < 1 -> String.format(Locale.CHINA, "%.1fKB", kb)
            else -> String.format(Locale.CHINA, "%.1fMB", mb)
        }
    }

    fun clear(context: Context) {
        // Deletes what the folders contain but keeps the folders themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
