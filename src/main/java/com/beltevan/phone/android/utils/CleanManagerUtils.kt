/*
 * Formats a byte count with the largest unit that keeps the value at least 1.
 */
package com.beltevan.phone.android.utils

import java.util.Locale

object CleanManagerUtils {
    /**
     * Byte count as text, e.g. "512B", "12.5KB", "3.2MB", "1.1GB".
     */
    fun getFormatSize(size: Double): String {
        val kb = size / 1024
        val mb = kb / 1024
        val gb = mb / 1024
        return when {
            // Example: 1536.0 gives kb 1.5, so "1.5KB"; 500.0 gives kb under 1, so "500B", and
            // toLong drops any fraction.
            kb < 1 -> "${size.toLong()}B"
            mb < 1 -> String.format(Locale.CHINA, "%.1fKB", kb)
            gb < 1 -> String.format(Locale.CHINA, "%.1fMB", mb)
            else -> String.format(Locale.CHINA, "%.1fGB", gb)
        }
    }
}
