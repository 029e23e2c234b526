/*
 * Log wrapper under one tag. d and info print only after init has set debug to true; both error
 * forms always print.
 */
package com.beltevan.phone.android.common.log

import android.content.Context
import android.util.Log

/**
 * 日志输出，debug 为 false 时只输出错误日志
 */
object Logger {

    private const val TAG = "daodan"

    /**
     * False until init runs, so debug logs are off by default.
     */
    private var debug = false

    fun init(context: Context, debug: Boolean) {
        this.debug = debug
    }

    fun d(msg: String) {
        if (debug) Log.d(TAG, msg)
    }

    fun info(msg: String) {
        if (debug) Log.i(TAG, msg)
    }

    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}
