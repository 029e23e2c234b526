/*
 * Payment callbacks typed by the result; WxPay reports through them to OrderDetailActivity.
 */
package com.beltevan.phone.android.support.pay

interface PayCallback<T> {
    fun onPayStart()

    fun onPaySuccess(result: T)

    fun onPayFailed()
}
