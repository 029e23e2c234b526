/*
 * Reports whether the device's default network is connected, and treats no active network as
 * offline; this needs the ACCESS_NETWORK_STATE permission.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
