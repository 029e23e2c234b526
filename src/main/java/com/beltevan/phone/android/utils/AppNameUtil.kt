/*
 * Reads the app's version name and label and the device's Android release.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.os.Build

object AppNameUtil {
    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getAppName(context: Context): String {
        // loadLabel falls back to the package name when the app has no label.
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
