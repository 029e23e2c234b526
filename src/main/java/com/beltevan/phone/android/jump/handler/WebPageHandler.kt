/*
 * Jump chain handler for http and https links.
 */
package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri
import com.beltevan.phone.android.business.webview.WebViewActivity

/**
 * Web pages open in the app's WebViewActivity.
 */
internal class WebPageHandler : JumpHandler() {
    override fun canHandle(uri: Uri): Boolean {
        // The scheme comparison is exact, so an upper-case scheme such as HTTP is not matched.
        return uri.scheme == "http" || uri.scheme == "https"
    }

    override fun handle(context: Context, uri: Uri) {
        // Passes the whole URI string, query included.
        WebViewActivity.start(context, uri.toString())
    }
}
