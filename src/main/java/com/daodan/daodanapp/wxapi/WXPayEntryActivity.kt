/*
 * Runs one WeChat payment. The app starts it with WxPayParams, and it sends the request and waits.
 * WeChat returns to it with a new intent, which handleIntent turns into onResp and then a finish.
 */
package com.daodan.daodanapp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.beltevan.phone.android.application.WeChatManager
import com.beltevan.phone.android.support.pay.WxPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Sends the pay request to WeChat and returns its answer to WxPay: RESULT_OK with "WxPayResult"
 * only when WeChat reports the payment done; a request WeChat does not take is unpaid.
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    /**
     * Deferred until onCreate, when the activity has its base context to pass to WeChatManager.
     */
    private val api by lazy { WeChatManager.obtain(this).api }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True when the launch intent is already a WeChat callback, which onResp then handles.
        if (api.handleIntent(intent, this)) {
            return
        }
        val params = intent.getSerializableExtra("WxPayParams") as? WxPay.WxPayParams
        // When sendReq succeeds, the activity stays open for WeChat's answer.
        if (params == null || !api.sendReq(params.toPayReq())) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the callback intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A cancelled or failed payment, or any other type of response, becomes RESULT_CANCELED.
        if (resp is PayResp && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            setResult(Activity.RESULT_OK, Intent().putExtra("WxPayResult", WxPay.WxPayResult(resp.extData ?: "")))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }
}
