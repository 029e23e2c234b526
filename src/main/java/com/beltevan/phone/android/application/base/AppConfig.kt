/*
 * Tells callers whether this is a debug build, read from BuildConfig.DEBUG on each call.
 */
package com.beltevan.phone.android.application.base

import com.beltevan.phone.android.BuildConfig

object AppConfig {
    fun isDebug(): Boolean = BuildConfig.DEBUG
}
