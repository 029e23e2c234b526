/*
 * Pixel helpers. The dp conversions add 0.5 before truncating, so they round to the nearest pixel.
 */
package com.beltevan.phone.android.text

import android.content.Context
import android.content.res.Resources

object DisplayUtils {
    fun dp2px(context: Context, dp: Float): Int {
        // Example: 12dp at density 2.75 is 33.0 + 0.5, truncated to 33; at density 1.5 it is 18.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the system has no such dimen.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Uses the system density and needs no Context; dpToPx and dp only call this.
     */
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Int): Int = dp2px(dp)

    fun dp(dp: Int): Int = dp2px(dp)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenWidth(context: Context): Int = getScreenWidth(context)
}
