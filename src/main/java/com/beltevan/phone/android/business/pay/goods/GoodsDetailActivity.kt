/*
 * Shows the details of one goods product and lets the user buy it or contact customer service.
 * onCreate injects the routed id and closes the page with a toast if the id is not valid.
 * Otherwise it inflates the layout, wires the buttons and starts a lifecycle-bound request. A
 * successful result is stored in goodsDetail and bound into the toolbar title, the buy button
 * label and the web view.
 */
package com.beltevan.phone.android.business.pay.goods

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.GoodsDetailEntity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.text.loadHtmlText
import com.beltevan.phone.android.text.DisplayUtils

import lib.kit.ui.toast.ToastUtils
import lib.kit.data.json.gson.GsonHelper

import kotlinx.coroutines.launch

/**
 * Opened through ARouter with an int extra "id", which is injected into productId below.
 */
@Route(path = "/goods/goodsDetail")
class GoodsDetailActivity : BaseActivity() {
    @Autowired(name = "id")
    @JvmField
    var productId = 0
    /**
     * Stays null until requestData gets a non-null result, and only requestData assigns it.
     */
    private var goodsDetail: GoodsDetailEntity? = null
    private val toolBarHeight by lazy {
        DisplayUtils.dp2px(56) + DisplayUtils.getStatusBarHeight(this)
    }

    private fun initView() {
        initToolbar()
        initExtra()
        findViewById<TextView>(ViewIds.tvCustomerService).setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }
        findViewById<TextView>(ViewIds.tvBuyCurrentCourse).setOnClickListener {
            // Passes the injected productId rather than anything from goodsDetail, so the buy
            // button opens the order page even if the detail has not loaded yet.
            ARouter.getInstance().build("/main/orderDetail")
                .withInt("productId", productId)
                .withString("productType", "goods")
                .navigation(this)
        }
    }

    private fun initExtra() {
    }

    private fun initToolbar() {
        findViewById<Toolbar>(ViewIds.toolBar).apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun bindGoodsDetail(detail: GoodsDetailEntity) {
        findViewById<Toolbar>(ViewIds.toolBar).title = detail.title
        findViewById<TextView>(ViewIds.tvBuyCurrentCourse).text = "¥${detail.sale_price} 立即购买"
        findViewById<BridgeWebView>(ViewIds.webView).apply {
            // A null detail is passed on as an empty string instead of null.
            loadHtmlText(detail.detail.orEmpty())
        }
    }

    /**
     * A failed request is logged and leaves the page unbound, but hideLoading still runs so the
     * loading state always ends.
     */
    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            goodsDetail = try {
                GoodsRepository.goodsService.getGoodsDetail(productId)
                    .dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // Binding only runs for a non-null result, so views keep their layout defaults when
            // the request fails or returns no data.
            goodsDetail?.let {
                bindGoodsDetail(it)
            }
            hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before the isValidId check, or productId would still hold its
        // default of 0 when it is checked.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // An invalid id finishes the page before setContentView, so initView and requestData never
        // look up views in a missing layout.
        if (!GsonHelper.isValidId(productId)) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }
        // The layout must be set before initView, because every view lookup there and in
        // bindGoodsDetail goes through findViewById.
        setContentView(R.layout.activity_goods_detail)
        initView()
        requestData()
    }
}
