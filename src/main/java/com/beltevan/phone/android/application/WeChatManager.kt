/*
 * Keeps one WeChatManager per process. On its first register call it creates the WeChat API
 * object, registers the app with it and listens for WeChat's refresh broadcast, which triggers
 * another registration.
 */
package com.beltevan.phone.android.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.properties.Delegates

class WeChatManager private constructor(private val context: Context) {

    private var registered = false

    /**
     * Throws IllegalStateException if read before register has run.
     */
    var api: IWXAPI by Delegates.notNull()

    fun register() {
        if (registered) {
            return
        }
        registerWithWeChat()
        registered = true
    }

    private fun registerWithWeChat() {
        api = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        // The receiver is registered on the application context and runs registerApp again on
        // every refresh broadcast.
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                api.registerApp("YOUR_WECHAT_APP_ID")
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    companion object {

        @Volatile
        private var sInstance: WeChatManager? = null

        /**
         * Double-checked locking: the volatile field lets calls skip the lock once the instance
         * exists. The context passed to any later call is ignored.
         */
        fun obtain(context: Context): WeChatManager {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = WeChatManager(context)
                    }
                }
            }
            return sInstance!!
        }
    }
}
