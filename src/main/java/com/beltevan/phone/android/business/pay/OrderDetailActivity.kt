/*
 * Order confirmation screen: loads the product named by productId and productType, lets the user
 * pick a delivery address (goods only) and a coupon on other screens, shows the price after the
 * coupon, then creates the order and pays it. Its state lives in product, address and coupon, and
 * every change ends in bindViews, which redraws all of them and the total. onCreate must inject
 * the extras before checking productId, and createOrder does nothing until requestData has filled
 * product. A created order is either already paid, handed to WxPay with its tid, or reported as
 * failed in a toast.
 */
package com.beltevan.phone.android.business.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.pay.PayCallback
import com.beltevan.phone.android.support.pay.WxPay
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.coroutines.launch

/**
 * 确认订单: opened with an int extra "productId" and a string extra "productType" ("course",
 * "offlineCourse", "goods" or "vip"). Only goods need a delivery address.
 */
@Route(path = "/main/orderDetail")
class OrderDetailActivity : BaseActivity() {
    @Autowired
    @JvmField
    var productId = 0

    /**
     * Defaults to goods when the extra is missing, which makes the address row visible and
     * required.
     */
    @Autowired
    @JvmField
    var productType = "goods"

    /**
     * Null until getOrderProduct succeeds; while it is null the pay button does nothing.
     */
    private var product: OrderProductEntity? = null
    /**
     * Set only in onActivityResult; a pick that is cancelled or brings no address keeps the
     * previous one.
     */
    private var address: AddressEntity? = null
    /**
     * Kept only when the product's sale price reaches the coupon's min_point.
     */
    private var coupon: CouponEntity? = null

    private fun needAddress() = productType == "goods"

    private fun initView() {
        title = "确认订单"
        rlAddress.visibility = if (needAddress()) View.VISIBLE else View.GONE
        rlAddress.setOnClickListener {
            // The address list opens in select mode and comes back under REQUEST_ADDRESS with the
            // extra select_address.
            ARouter.getInstance().build("/main/address")
                .withString("pageType", "select")
                .navigation(this, REQUEST_ADDRESS)
        }
        rlCoupon.setOnClickListener {
            // selectUseType limits the list to coupons for this product type; the pick comes back
            // as select_coupon.
            ARouter.getInstance().build("/main/couponList")
                .withString("pageType", "select")
                .withString("selectUseType", productType)
                .navigation(this, REQUEST_COUPON)
        }
        tvPay.setOnClickListener { createOrder() }
    }

    /**
     * The coupon's amount comes off the sale price, never below 0.
     */
    private fun payPrice(): Double {
        // For example, a sale price of 99.0 with a 10.0 coupon pays 89.0; a 120.0 coupon gives
        // -21.0, shown as 0.0. With no product loaded the price is 0.
        val price = (product?.sale_price ?: 0.0) - (coupon?.amount ?: 0.0)
        return if (price > 0) price else 0.0
    }

    private fun bindViews() {
        // Title, price and cover are drawn only once product has loaded; the address, coupon and
        // total rows always redraw.
        product?.let {
            tvTitle.text = it.title
            tvPrice.text = String.format("¥%.2f", it.sale_price)
            Glide.with(ivCover).load(it.cover).into(ivCover)
        }
        tvAddress.text = address?.let { "${it.name}  ${it.phone}\n${it.fullAddress}" } ?: "请选择收货地址"
        tvCoupon.text = coupon?.let { String.format("-¥%.2f", it.amount) } ?: "选择优惠券"
        tvTotalPrice.text = String.format("实付 ¥%.2f", payPrice())
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            // A thrown request is logged and leaves product null, so the page stays blank and
            // paying does nothing.
            product = try {
                GoodsRepository.goodsService.getOrderProduct(productId, productType).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            bindViews()
        }
    }

    private fun createOrder() {
        val product = product ?: return
        // Only goods orders are stopped for a missing address; other types send a null addr_id.
        if (needAddress() && address == null) {
            ToastUtils.show("请选择收货地址")
            return
        }
        lifecycleScope.launch {
            showLoading()
            // A thrown call, such as a network error, becomes a null response and ends in the
            // default failure toast.
            val response = try {
                GoodsRepository.goodsService.createOrder(
                    CreateOrderBody(product.id, productType, coupon?.id, address?.id)
                )
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            val order = response?.dataSafe
            val payParams = order?.pay_params
            when {
                // With no order data, the toast shows the server's message when a reply came, else
                // the default text.
                order == null -> ToastUtils.show(response?.message ?: "下单失败")
                // paid is tested before pay_params, so an order with nothing left to pay skips
                // payment entirely.
                order.paid -> paySuccess()
                // The copy keeps the server's parameters and adds the order tid as extData.
                payParams != null -> pay(payParams.copy(extData = order.tid))
                else -> ToastUtils.show("下单失败")
            }
        }
    }

    /**
     * A failed or cancelled payment leaves the order unpaid on the server; it stays in 我的订单.
     */
    private fun pay(payParams: WxPay.WxPayParams) {
        WxPay(this).pay(payParams, object : PayCallback<WxPay.WxPayResult> {
            // Loading was already hidden before payment starts, so nothing is shown here.
            override fun onPayStart() {}

            override fun onPaySuccess(result: WxPay.WxPayResult) = paySuccess()

            override fun onPayFailed() {
                ToastUtils.show("支付未完成，可在我的订单中继续查看")
            }
        })
    }

    private fun paySuccess() {
        ToastUtils.show("支付成功")
        // Opens the order list marked as coming from paySuccess, then closes this page so Back
        // does not return to a paid order.
        ARouter.getInstance().build("/main/myOrder")
            .withString("from", "paySuccess")
            .navigation(this)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without RESULT_OK changes nothing and skips the redraw.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_ADDRESS -> address = data?.getSerializableExtra("select_address") as? AddressEntity ?: address
            REQUEST_COUPON -> {
                val selected = data?.getSerializableExtra("select_coupon") as? CouponEntity
                // For example, a coupon with min_point 100.0 on a 99.0 product is refused with a
                // toast and the old coupon stays. An unloaded product counts as 0.0, so any coupon
                // with a positive min_point is refused.
                if (selected != null && (product?.sale_price ?: 0.0) < selected.min_point) {
                    ToastUtils.show("未满足优惠券使用条件")
                } else {
                    coupon = selected ?: coupon
                }
            }
        }
        // Redraws after every OK result, including a refused coupon.
        bindViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects the extras first so that the check below sees the real productId.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // An id that isValidId rejects closes the page before any layout is set or request is
        // made.
        if (!GsonHelper.isValidId(productId)) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_order_detail)
        initView()
        requestData()
    }

    companion object {
        /**
         * Request codes that tell the address and coupon results apart in onActivityResult.
         */
        private const val REQUEST_ADDRESS = 2001
        private const val REQUEST_COUPON = 2002
    }
}
