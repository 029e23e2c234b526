/*
 * Sends the user to a system settings page for this app, where a refused permission can be granted
 * by hand.
 */
package com.beltevan.phone.android.utils.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object PermissionHelper {
    /**
     * Opens the app's page in Settings; with useStorageApi on Android 11 and later, its all-files
     * access page.
     */
    fun openPermissionSettings(context: Context, useStorageApi: Boolean) {
        // The all-files action exists only from API 30 (R), so older devices get the app details
        // page instead.
        val action = if (useStorageApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
        } else {
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        val intent = Intent(action, Uri.parse("package:" + context.packageName))
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
