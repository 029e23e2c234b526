/*
 * Jump chain handler that routes paths without a scheme through ARouter.
 */
package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter

/**
 * A bare route path such as "/main/main" opens that route.
 */
internal class DefaultHandler : JumpHandler() {
    /**
     * A URI with any scheme, or a path not starting with a slash, goes on down the chain.
     */
    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme == null && uri.path?.startsWith("/") == true
    }

    override fun handle(context: Context, uri: Uri) {
        // Only the path is routed; query and fragment are dropped.
        ARouter.getInstance().build(uri.path).navigation(context)
    }
}
