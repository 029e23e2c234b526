/*
 * Click-throttling extension; each call keeps its own last-click time in the listener's closure.
 */
package com.beltevan.phone.android.extension.view.click

import android.view.View

/**
 * A click listener that ignores clicks coming within 500 ms of the last one it passed on.
 */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    // Starts at 0, so the first click passes.
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= 500) {
            lastClickTime = now
            action(it)
        }
    }
}
