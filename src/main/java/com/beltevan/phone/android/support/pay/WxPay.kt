/*
 * Starts WXPayEntryActivity with the payment parameters as an intent extra and turns its result
 * into callback calls. onPayStart is called before launching, then either onPaySuccess with the
 * returned WxPayResult or onPayFailed. WxPayParams is Serializable so it can travel in the intent,
 * and it converts itself into a WeChat SDK PayReq.
 */
package com.beltevan.phone.android.support.pay

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.daodan.daodanapp.wxapi.WXPayEntryActivity
import com.beltevan.phone.android.utils.startActivityForResult
import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.Serializable

class WxPay(private val activity: FragmentActivity) {
    /**
     * 调起微信支付的方法
     */
    fun pay(payParams: WxPayParams, listener: PayCallback<WxPayResult>) {
        val intent = Intent(activity, WXPayEntryActivity::class.java)
        intent.putExtra("WxPayParams", payParams)
        // Called before the activity starts, so onPayStart is reported even when the result later
        // turns out to be a failure.
        listener.onPayStart()
        startActivityForResult(
            activity,
            intent, 10010
        ) { resultCode, data ->
            val result = data?.getSerializableExtra("WxPayResult") as? WxPayResult
            // Success needs both RESULT_OK and a result object. For example, RESULT_OK without the
            // extra, or a canceled result that carries one, both go to onPayFailed.
            if (resultCode == Activity.RESULT_OK && result != null) {
                listener.onPaySuccess(result)
            } else {
                listener.onPayFailed()
            }
        }
    }

    data class WxPayParams(
        val appid: String,
        val partnerId: String,
        val prepayId: String,
        val sign: String,
        val nonceStr: String,
        val timeStamp: String,
        val packageValue: String = "Sign=WXPay",
        val extData: String? = null
    ) : Serializable {
        fun toPayReq(): PayReq {
            return PayReq().apply {
                this.appId = appid
                // Qualified with this@WxPayParams because PayReq has fields of the same names;
                // unqualified, each would assign the PayReq field to itself. appid above differs
                // in case from appId, so it resolves to this class without qualification.
                this.partnerId = this@WxPayParams.partnerId
                this.prepayId = this@WxPayParams.prepayId
                this.packageValue = this@WxPayParams.packageValue
                this.nonceStr = this@WxPayParams.nonceStr
                this.timeStamp = this@WxPayParams.timeStamp
                this.sign = this@WxPayParams.sign
                this.extData = this@WxPayParams.extData
            }
        }
    }

    data class WxPayResult(
        val orderId: String
    ) : Serializable
}
