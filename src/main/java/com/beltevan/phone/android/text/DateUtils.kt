/*
 * Keeps only the year-month-day part of a "yyyy-MM-dd HH:mm:ss" string. If parsing or formatting
 * throws, the error is logged and the original string is returned.
 */
package com.beltevan.phone.android.text

import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.DateUtil

fun String.toYmd(): String {
    return try {
        val date = DateUtil.parse(this, "yyyy-MM-dd HH:mm:ss")
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd")
        sdf.format(date)
    } catch (e: Exception) {
        Logger.error(e)
        this
    }
}
