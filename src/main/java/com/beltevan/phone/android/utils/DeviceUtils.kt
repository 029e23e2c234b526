/*
 * Returns the Settings.Secure ANDROID_ID, which on Android 8 and later differs for each app
 * signing key and user.
 */
package com.beltevan.phone.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtils {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
