/*
 * Decides whether the calling code runs in the app's main process, which is the process whose name
 * equals the package name.
 */
package com.beltevan.phone.android.utils

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.beltevan.phone.android.common.log.Logger

object ProcessUtils {
    fun isMainProcess(context: Context?): Boolean {
        try {
            context?.let {
                val pid = android.os.Process.myPid()
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Looks for an entry with our pid and the package name. A null context, no match,
                // or any exception (logged) gives false.
                for (appProcess in activityManager.runningAppProcesses) {
                    if (appProcess.pid == pid &&
                            TextUtils.equals(appProcess.processName, context.packageName)
                    ) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error("ProgressUtils isMainAppProgress e=$e")
        }
        return false
    }
}
