/*
 * Parses date text with a pattern the caller gives, and returns null instead of throwing.
 */
package com.beltevan.phone.android.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * Null when the text does not match the pattern.
     */
    fun parse(text: String, pattern: String): Date? {
        return try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe; a
            // bad pattern also ends in null.
            SimpleDateFormat(pattern, Locale.CHINA).parse(text)
        } catch (e: Exception) {
            null
        }
    }
}
