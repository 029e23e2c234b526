/*
 * Click handler for a VIP card's buy button. It routes to the order page with the card's id and
 * productType vip.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.pay.VipGoodsEntity

/**
 * Buys the card shown on this page: opens the order page for it once the user is logged in.
 */
class VipBuyClickListener(private val goods: VipGoodsEntity, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A fragment that is no longer attached has no context, so the click is ignored.
        val context = fragment.context ?: return
        // The route is built inside the lambda given to checkLogin, so it runs only when
        // checkLogin calls that lambda.
        LoginManager.checkLogin(context) {
            // These extras match the names and types that OrderDetailActivity's injector reads.
            ARouter.getInstance().build("/main/orderDetail")
                .withInt("productId", goods.id)
                .withString("productType", "vip")
                .navigation(context)
        }
    }
}
