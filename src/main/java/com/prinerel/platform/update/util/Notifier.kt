/*
 * Holds one shared context in its companion and posts toasts to the main looper when called from
 * another thread.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toasts for the update module. Messages are dropped until a context has been set, which
 * ApkUpdateApi.init does.
 */
class Notifier {

    companion object {

        @Volatile
        internal var appContext: Context? = null

        /**
         * Built only on the first toast shown from a thread other than the main one.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Safe to call from any thread; the toast is always shown on the main thread.
         */
        fun showToast(msg: String) {
            val context = appContext ?: return
            // On the main thread the toast is shown directly, without the delay of a post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } else {
                mainHandler.post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
            }
        }
    }
}
