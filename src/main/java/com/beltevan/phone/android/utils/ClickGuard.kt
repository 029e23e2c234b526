/*
 * Throttles taps app-wide with one shared timestamp; check runs the same test as isFastClick.
 */
package com.beltevan.phone.android.utils

/**
 * Drops a tap that comes within MIN_INTERVAL of the last accepted one.
 */
object ClickGuard {

    private const val MIN_INTERVAL = 500L

    private var lastClickTime = 0L

    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Example: after a tap accepted at 1000 ms, a tap at 1300 is rejected without moving the
        // mark, and one at 1500 is accepted.
        if (now - lastClickTime < MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    fun check(): Boolean {
        return isFastClick()
    }
}
