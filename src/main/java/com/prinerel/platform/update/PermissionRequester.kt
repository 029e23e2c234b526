/*
 * Lets the app plug its own permission flow into the update module; the callback decides whether
 * the download starts.
 */
package com.prinerel.platform.update

import androidx.fragment.app.FragmentActivity

/**
 * Supplied by the app to obtain a runtime permission before the APK is downloaded. callback
 * receives whether the permission was granted.
 */
interface PermissionRequester {
    fun requestPermission(activity: FragmentActivity, permission: String, callback: (Boolean) -> Unit)
}
