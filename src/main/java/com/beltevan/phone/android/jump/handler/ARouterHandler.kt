package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.common.log.Logger

internal class ARouterHandler : JumpHandler() {
    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme == "sampleapp" && uri.host == "app.example"
    }

    override fun handle(context: Context, uri: Uri) {
        try {
            navigateByRouter(uri, context)
        } catch (e: InitException) {
            Logger.error("NativePageHandler doHandle ARouter InitException e=$e")
            this.next?.dispatch(context, uri)
        }
    }

    /**
     * A missing route is reported through the NavCallback rather than by an exception, so onLost
     * is where the fallback happens.
     */
    private fun navigateByRouter(uri: Uri, context: Context) {
        ARouter.getInstance().build(uri).
            navigation(context, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {}
                override fun onLost(postcard: Postcard) {
                    super.onLost(postcard)
                    next?.dispatch(context, uri)
                }
            })
    }
}
