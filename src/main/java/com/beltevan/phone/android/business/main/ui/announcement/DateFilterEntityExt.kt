/*
 * Orders two DateFilterEntity values by year, then month, then day.
 */
package com.beltevan.phone.android.business.main.ui.announcement

fun DateFilterEntity.isBefore(other: DateFilterEntity): Boolean {
    if (year != other.year) {
        return year < other.year
    }
    if (month != other.month) {
        return month < other.month
    }
    // With the same year and month, a larger day gives false, and an equal date also gives false.
    if (day > other.day) {
        return false
    }
    return this != other
}
