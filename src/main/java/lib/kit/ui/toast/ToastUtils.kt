/*
 * Keeps an application context from init and posts every toast through a main-looper handler.
 */
package lib.kit.ui.toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toasts on the main thread from any thread, with the application context given to init.
 */
object ToastUtils {

    /**
     * Calling show before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun show(msg: String) {
        showWithDuration(msg, Toast.LENGTH_SHORT)
    }

    fun show(@StringRes resId: Int) {
        show(appContext.getString(resId))
    }

    fun showWithDuration(msg: String, duration: Int) {
        // Posts even when already on the main thread, so the toast appears after the current
        // message finishes.
        mainHandler.post { Toast.makeText(appContext, msg, duration).show() }
    }
}
