package com.beltevan.phone.android.jump

import android.content.Context
import android.net.Uri
import com.beltevan.phone.android.jump.handler.ARouterHandler
import com.beltevan.phone.android.jump.handler.DefaultHandler
import com.beltevan.phone.android.jump.handler.JumpHandler
import com.beltevan.phone.android.jump.handler.WebPageHandler
import com.beltevan.phone.android.common.log.Logger

/**
 * Routes a link string to a screen. jump ignores a null context or a null or empty URL, builds the
 * handler chain on first use, runs every interceptor over the URL in order, parses the result and
 * gives the Uri to the head of the chain. Handlers are linked through setNext, so a handler that
 * cannot finish passes the Uri on to the next one.
 */
object JumpManager {
    private val handlers: MutableList<JumpHandler> = ArrayList()
    private val interceptors: MutableList<Interceptor> = ArrayList()
    private var initialized = false

    @JvmStatic
    fun jump(context: Context?, url: String?) {
        if (context == null || url == null || url.isEmpty()) {
            return
        }
        ensureInitialized(context)
        Logger.info("JumpManager start jump url=$url")
        //先进行拦截
        val processUrl = applyInterceptors(url)
        Logger.info("JumpManager after checkIntercept url=$processUrl")
        //处理 通用处理器
        val uri = Uri.parse(processUrl) ?: return
        // Only the head handler is called directly; the others are reached through the links set
        // in registerHandlers.
        val jumpHandler = handlers.firstOrNull()
        jumpHandler?.dispatch(context, uri)
    }

    private fun applyInterceptors(url: String): String {
        var realUrl = url
        for (interceptor in interceptors) {
            // Each interceptor receives the previous one's output, so the order in which they were
            // added decides the final URL.
            realUrl = interceptor.intercept(realUrl)
        }
        return realUrl
    }

    /**
     * registerInterceptor
     */
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    private fun ensureInitialized(context: Context) {
        if (!initialized) {
            registerHandlers(context)
            initialized = true
        }
    }

    private fun registerHandlers(context: Context) {
        handlers.add(DefaultHandler())
        handlers.add(ARouterHandler())
        handlers.add(WebPageHandler())

        //串联起“调用链”
        for (i in 1 until handlers.size) {
            // The order of the add calls above sets the chain: DefaultHandler, then
            // ARouterHandler, then WebPageHandler.
            handlers[i - 1].setNext(handlers[i])
        }
    }
}
