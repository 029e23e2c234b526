/*
 * Implementations override intercept only when they change a URL.
 */
package com.beltevan.phone.android.jump

/**
 * Rewrites a jump URL before it is handled; the default keeps it.
 */
interface Interceptor {
    fun intercept(url: String): String = url
}
