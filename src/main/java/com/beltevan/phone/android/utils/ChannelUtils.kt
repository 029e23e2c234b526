/*
 * Looks up the build's distribution channel in the application meta-data and falls back to
 * "official".
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    /**
     * The channel the build was published to, from the manifest's CHANNEL meta-data.
     */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares none, and getString also returns null when
        // the value is not a string.
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}
