/*
 * Shows a screen where the user enters a redeem code, optionally prefilled from the route, and
 * exchanges it through the goods service. A text watcher keeps the redeem button enabled only
 * while the field has text. A click trims the input and launches a lifecycle-scoped coroutine that
 * wraps the request in a loading indicator. The options menu links to customer service.
 */
package com.beltevan.phone.android.business.mine.redeemcode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.CdKeyBody
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_redeem_code.*
import kotlinx.coroutines.launch

@Route(path = "/main/redeemCode")
class RedeemCodeActivity : BaseActivity() {

    /**
     * Optional route argument; it stays null when the screen is opened without a code.
     */
    @Autowired(required = false)
    @JvmField
    var redeemCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before initView, which reads redeemCode to set the field and the button state.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_code)
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_redeem_code_service, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The event is consumed here, so other menu handlers do not see the service item.
            R.id.service -> {
                CustomerServicesNavigate.openCustomerServicesPage(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initView() {
        etInputRedeemCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Checks the raw text, so whitespace-only input enables the button; the click
                // handler then trims it and shows the empty-code toast instead.
                tvRedeem.isEnabled = !s.isNullOrEmpty()
            }
        })

        tvRedeem.apply {
            setOnClickListener {
                // For example, "  AB12 " becomes "AB12" before submission.
                val code = etInputRedeemCode.text?.trim()?.toString()
                if (code.isNullOrEmpty()) {
                    ToastUtils.show("兑换码不能为空")
                } else {
                    startUseRedeemCode(code)
                }
            }
            // Sets the initial state; setText below also triggers the watcher, which reaches the
            // same result.
            isEnabled = redeemCode.isNullOrEmpty().not()
        }

        if (redeemCode.isNullOrEmpty().not()) {
            etInputRedeemCode.setText(redeemCode)
        }
    }

    private fun startUseRedeemCode(redeemCode: String) {
        lifecycleScope.launch {
            showLoading()
            // null when the request failed
            val result = try {
                GoodsRepository.goodsService.exchangeCdKey(CdKeyBody(redeemCode)).isSuccess
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            // result is true, false or null; only true shows the success toast, and the loading
            // indicator is hidden in every case.
            if (result == true) {
                ToastUtils.show("兑换成功")
            }
            hideLoading()
        }
    }
}
