/*
 * Checks responses from the API host and reacts to the business status in their JSON body, then
 * passes the response back up the OkHttp chain. Responses whose URL does not contain the base API
 * URL pass through untouched. For API calls the body is read once into a string, and its "code"
 * and "message" fields decide between silence, a toast, a logout with a login prompt, or an HTTP
 * error toast. Reading the body consumes it, so a new response is built from the buffered text.
 * Any exception from the chain is rethrown, with a no-network toast shown first when the device is
 * offline.
 */
package com.beltevan.phone.android.application.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.NetworkUtils
import lib.kit.ui.toast.ToastUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * CommonErrorInterceptor
 * Description: 响应码统一处理
 */
class CommonErrorInterceptor(private val appContext: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response
        var code: String? = null
        var message: String? = null
        val request = chain.request()
        val url = request.url()
        try {
            response = chain.proceed(request)
            // The match is a substring test against EnvironmentConfig.BASE_API_URL, so bodies of
            // responses from other hosts are never read here.
            if (!isApiUrl(url.toString())) {
                return response
            }
            val responseBody: ResponseBody? = response.body()
            // string() consumes the one-shot body. A null body becomes "", which then parses to a
            // null code and a null message.
            val body: String = responseBody?.string() ?: ""

            // Each parser builds its own JSONObject from the same text. A body that is not JSON
            // gives null for both, which reaches the else branch below and shows nothing.
            code = parseCode(body)
            message = parseMessage(body)

            if (response.isSuccessful) {
                // Only a 2xx response is checked for a business code. "success" stays silent, and
                // any other code, including an unknown or empty one, toasts its message if there
                // is one.
                when (code) {
                    "success" -> {}
                    "NeedLogin" -> {
                        needLogin(message)
                    }
                    else -> {
                        if (!message.isNullOrEmpty()) {
                            ToastUtils.show(message)
                        }
                    }
                }
            } else {
                // Responses that are not 2xx skip the business code, but the parsed message, if
                // any, is still passed on for the error toast.
                handleHttpError(response, message)
            }

            val builder = response.newBuilder()
            // The body is rebuilt from the buffered string with the original content type, so
            // callers further up can still read it after it was consumed above.
            builder.body(ResponseBody.create(responseBody?.contentType(), body))
            response = builder.build()
            return response
        } catch (e: Exception) {
            // This toast appears only when the device is offline; the exception is then passed on.
            if (!NetworkUtils.isNetworkConnected(appContext)) {
                ToastUtils.show(R.string.common_toast_no_net_error)
            }
            throw e
        }
    }

    /**
     * 解析接口返回的错误码
     * @param responseBody 接口返回的数据
     */
    private fun parseCode(responseBody: String): String? {
        return try {
            // optString gives "" when "code" is absent, so a JSON body without the field yields ""
            // and only unparseable text yields null.
            JSONObject(responseBody).optString("code")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 解析接口返回的message
     * @param responseBody 接口返回的数据
     */
    private fun parseMessage(responseBody: String): String? {
        return try {
            JSONObject(responseBody).optString("message")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 判断是否为接口请求
     */
    private fun isApiUrl(rootUrl: String): Boolean {
        return rootUrl.contains(EnvironmentConfig.BASE_API_URL)
    }

    /**
     * 显示登录提示
     */
    private fun needLogin(msg: String?) {
        val message = if (!msg.isNullOrEmpty()) {
            msg
        } else {
            // This check runs before logout() below, so the wording can tell a lapsed session
            // apart from a user who never logged in.
            if (UserManager.isLogin()) {
                "需要重新登陆"
            } else {
                "需要登陆"
            }
        }
        // The session is cleared before the login check is posted, so that check sees a logged-out
        // user.
        UserManager.logout()
        // Runs on an OkHttp thread: the dialog's fragment transaction is posted to the main thread.
        Handler(Looper.getMainLooper()).post { LoginManager.checkLogin(appContext){  } }
        ToastUtils.show(message)
    }

    /**
     * 处理HTTP错误
     */
    private fun handleHttpError(response: Response, message: String?) {
        val code = response.code()
        // Together the two ranges cover 400 through 599. A 3xx status, for example 304, falls
        // outside both and shows nothing.
        if ((400 <= code && 500 > code) || (500 <= code && 600 > code)) {
            showServerError(message)
        }
    }

    /**
     * 显示服务端错误
     */
    private fun showServerError(msg: String?) {
        // Falls back to the generic server-error string when the body gave no message.
        val errMsg =
            if (msg.isNullOrEmpty()) appContext.getString(R.string.common_toast_server_error) else msg
        ToastUtils.show(errMsg)
    }
}
