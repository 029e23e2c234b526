/*
 * Holds a calendar date as three plain integers.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import java.io.Serializable

data class DateFilterEntity(
    val year: Int,
    val month: Int,
    val day: Int
) : Serializable {
    /**
     * 时间格式化
     */
    fun getFormatString(): String {
        // Parts are not zero-padded, so month 3 and day 5 give "-3-5" after the year.
        return "${year}-${month}-${day}"
    }
}
