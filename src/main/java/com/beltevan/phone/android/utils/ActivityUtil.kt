/*
 * Gives activities one call for opening a pushed url, passing the activity and url straight to
 * JumpManager.jump.
 */
package com.beltevan.phone.android.utils

import android.app.Activity
import com.beltevan.phone.android.jump.JumpManager

object ActivityUtil {
    /**
     * Opens a push url (app route or web page) through JumpManager; a null or empty url does nothing.
     */
    fun jumpToNativeRoutePath(activity: Activity, url: String?) {
        JumpManager.jump(activity, url)
    }
}
