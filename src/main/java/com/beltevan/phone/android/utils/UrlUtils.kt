/*
 * Helpers for checking and appending URL query parameters.
 */
package com.beltevan.phone.android.utils

import android.net.Uri

fun hasQueryParam(url: String, key: String): Boolean {
    val uri = Uri.parse(url)
    return uri.queryParameterNames.contains(key)
}

fun appendParamsIfAbsent(url: String, map: Map<String, Any?>): String {
    val builder = Uri.parse(url).buildUpon()
    map.forEach { entry ->
        if (!hasQueryParam(url, entry.key)) {
            builder.appendQueryParameter(entry.key, entry.value?.toString() ?: "")
        }
    }
    return builder.build().toString()
}
