/*
 * Adds the app's common request headers to calls bound for the API host and picks up a rotated
 * token from the response. Requests whose URL does not contain the base API URL are forwarded
 * unchanged. For API calls the stored token is attached when present, along with version, app, OS,
 * device and channel values. After the call, a non-empty "token" response header replaces the
 * stored token. getUserAgent builds the escaped system http agent once and keeps it in a field
 * reused by later calls.
 */
package com.beltevan.phone.android.application.net

import android.content.Context
import android.text.TextUtils
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.AppNameUtil
import com.beltevan.phone.android.utils.ChannelUtils
import com.beltevan.phone.android.utils.DeviceUtils
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * HeaderInterceptor
 * Description: 公共请求参数添加
 */
class HeaderInterceptor(private val context: Context) : Interceptor {
    private val tokenKey = "token"//用户token
    private val versionKey = "version"//应用版本号
    private val appNameKey = "app_name"//应用名
    private val platformKey = "platform"//平台 app
    private val osKey = "os"//操作系统
    private val phoneNameKey = "phone_name"//手机名字
    private val osVersionKey = "os_version"//操作系统版本号
    private val deviceIdKey = "device_id"//设备id
    private val channelKey = "channel"//渠道来源
    private val userAgentKey = "device-user-agent"//用户代理
    private val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
    /**
     * Filled lazily by getUserAgent. Once it holds a non-empty value it is returned as is and
     * never rebuilt.
     */
    private var cachedUserAgent: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestUrl = request.url().toString()
        var response: Response
        if (isApiUrl(requestUrl)) {
            val builder = chain.request().newBuilder()
            val token = UserManager.token
            // A null or blank token leaves the header out entirely instead of sending it empty.
            if (!token.isNullOrBlank()) {
                builder.addHeader(tokenKey, token)
            }
            builder.addHeader(versionKey, AppNameUtil.getVersionName(context))
                .addHeader(appNameKey, "exampleapp")
                .addHeader(osKey, "android")
                .addHeader(platformKey, "app")
                .addHeader(phoneNameKey, getUserAgent() ?: "Unknown")
                .addHeader(userAgentKey, getUserAgent() ?: "Unknown")
                .addHeader(osVersionKey, AppNameUtil.getOsVersion())
                .addHeader(deviceIdKey, DeviceUtils.getDeviceId(context) ?: "")
                .addHeader(channelKey, ChannelUtils.getChannel(context))
            response = chain.proceed(builder.build())
            // A non-empty token header on the response is stored, so the next API request sends it
            // in place of the old one.
            val newToken = response.header(tokenKey)
            if (newToken != null && newToken.isNotEmpty()) {
                UserManager.setToken(newToken)
            }
        } else {
            response = chain.proceed(request)
        }
        return response
    }

    /**
     * Returns the system http agent with non-printable characters escaped as \uXXXX.
     */
    fun getUserAgent(): String? {
        // The property is read and escaped only while the cache is empty. After the first
        // non-empty result this block is skipped.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            val source: String? = System.getProperty("http.agent")
            if (!TextUtils.isEmpty(source)) {
                val buf = StringBuilder()
                source?.let {
                    for (i in it.indices) {
                        val codePoint = it[i].toInt()
                        if (codePoint > 31 && codePoint < 127) {
                            buf.append(codePoint.toChar())
                        } else {
                            val hex = String.format("\\u%04x", codePoint)
                            buf.append(hex)
                        }
                    }
                }
                cachedUserAgent = buf.toString()
            }
        }
        // When http.agent is missing or empty the cache holds "Unknown", so this method does not
        // return null or an empty string.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            cachedUserAgent = "Unknown"
        }
        return cachedUserAgent
    }

    /**
     * 判断是否为接口请求
     * @param rootUrl 请求的url
     * @return 是否为接口请求
     */
    private fun isApiUrl(rootUrl: String): Boolean {
        return rootUrl.contains(EnvironmentConfig.BASE_API_URL)
    }
}
