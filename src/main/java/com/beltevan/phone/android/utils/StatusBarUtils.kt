/*
 * Status bar helpers: a status bar height in pixels that is cached once found, and Activity
 * extensions that make the bar transparent or set its colour and icon mode. Most of the Activity
 * extensions do nothing below Android M. They set systemUiVisibility by assignment, so each one
 * replaces the flags an earlier call set.
 */
package com.beltevan.phone.android.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class StatusBarUtils {
    companion object {
        /**
         * -1 means not yet known. Only a positive height is stored.
         */
        private var cachedStatusBarHeight: Int = -1

        fun getStatusBarHeight(): Int {
            if (cachedStatusBarHeight > 0) {
                return cachedStatusBarHeight
            }
            // Fallback of 25dp, used when the system has no status_bar_height dimen. For example,
            // at a density of 3.0 this is 75px.
            var height = (25 * Resources.getSystem().displayMetrics.density).toInt()
            val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                height = Resources.getSystem().getDimensionPixelSize(resourceId)
            }
            if (height > 0) {
                cachedStatusBarHeight = height
            }
            return height
        }

        fun Activity.setFullScreenStatusBarLightMode() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            // This runs first, and the assignment below then replaces its LAYOUT_STABLE flag. The
            // result is a full-screen layout with dark status bar icons.
            setStatusBarFullTransparent()
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        fun Activity.setStatusBarFullTransparent() {
            if (window == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and up, the translucent flag is cleared and the app draws the bar
                // itself in a transparent colour. Content is laid out under the bar. KitKat falls
                // back to the translucent flag.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }

        fun Activity.setStatusBarColor(statusBarColor: Int, isLightMode: Boolean) {
            setStatusBarColorAndMode(this, statusBarColor, isLightMode)
            // With false passed, this sets the action bar elevation to 0 on an AppCompatActivity
            // that has an action bar.
            hideActionBarShadow(this, false)
        }

        private fun hideActionBarShadow(activity: Activity, hide: Boolean) {
            if (hide) {
                return
            }
            if (activity !is AppCompatActivity) {
                return
            }
            activity.supportActionBar?.elevation = 0f
        }

        private fun setStatusBarColorAndMode(activity: Activity, statusBarColor: Int, isLightMode: Boolean) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            if (activity.window == null) {
                return
            }
            val window = activity.window
            window.statusBarColor = statusBarColor
            // Only one flag is set. Light mode gives dark icons and clears any full-screen layout
            // flags set earlier.
            window.decorView.systemUiVisibility = if (isLightMode) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }
}
