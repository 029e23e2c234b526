/*
 * Drives the order screen end to end against the stub server, as a user would. Each test opens the
 * screen through the app's router with a product id and type, then plays the host's part for every
 * screen it starts for a result. The helper pick waits for such a start, builds that screen from
 * the request intent, lets the test act in it and feeds its result back, so the order screen gets
 * an ordinary onActivityResult. One test covers a goods order, which needs an address before
 * paying and stays unpaid when the payment screen returns no answer. The other covers coupons on a
 * vip order and a successful payment.
 */
package com.beltevan.phone.android.shop

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressActivity
import com.beltevan.phone.android.business.mine.order.MyOrderActivity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.pay.OrderDetailActivity
import com.beltevan.phone.android.business.pay.coupon.CouponListActivity
import com.beltevan.phone.android.support.pay.WxPay
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.daodan.daodanapp.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class OrderDetailTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Opens the order screen for the given product id and type as the router starts it. It returns
     * only once the product title has arrived, so the price and button checks that follow see
     * loaded data.
     */
    private fun order(id: Int, type: String): OrderDetailActivity {
        val activity = routeTo(OrderDetailActivity::class.java, ARouter.getInstance().build("/main/orderDetail").withInt("productId", id).withString("productType", type)).get()
        waitUntil { activity.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        return activity
    }

    /** Waits for the screen [order] starts for a result, lets [choose] act on it and hands its result back. */
    private fun <T : Activity> OrderDetailActivity.pick(type: Class<T>, choose: (T) -> Unit): T {
        // peekNextStartedActivityForResult leaves the request queued, so this wait consumes
        // nothing and the next line takes the request off the queue. A request aimed at another
        // screen fails the wait after its timeout.
        waitUntil { shadowOf(this).peekNextStartedActivityForResult()?.intent?.component?.className == type.name }
        val request = shadowOf(this).nextStartedActivityForResult
        val picked = Robolectric.buildActivity(type, request.intent).setup().get()
        choose(picked)
        // Hands back whatever result code and data the picked screen set, which is how the order
        // screen learns the chosen address, coupon or payment outcome.
        shadowOf(this).receiveResult(request.intent, shadowOf(picked).resultCode, shadowOf(picked).resultIntent)
        return picked
    }

    /**
     * Rows load on other threads, so a tap must wait until the adapter holds data.
     */
    private fun RecyclerView.loaded(): RecyclerView = apply { waitUntil { items > 0 } }

    private fun OrderDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun goodsNeedAnAddressAndAnUnpaidResultLeavesTheOrderUnpaid() {
        // The address and the unpaid order below belong to this account, so the server's order
        // list can be checked for them alone.
        logIn("13900044008")
        runBlocking { MineRepository.mineApi.addAddress(AddressEntity(name = "王小二", phone = "13912345678", province = "广东省", city = "广州市", county = "天河区", address = "天河路1号")) }
        val activity = order(1, "goods")
        assertEquals("2024国考行测教材", activity.text(R.id.tvTitle))
        assertEquals("实付 ¥68.00", activity.text(R.id.tvTotalPrice))
        // Paying before any address is chosen must be refused with a toast rather than start a
        // payment.
        activity.findViewById<TextView>(R.id.tvPay).performClick()
        assertEquals("请选择收货地址", latestToast())

        activity.findViewById<android.view.View>(R.id.rlAddress).performClick()
        // Row 1 is tapped only after the list has loaded, and it must show the address added
        // above.
        val picker = activity.pick(AddressActivity::class.java) { it.findViewById<RecyclerView>(R.id.rvList).loaded().tapRow(1) }
        assertEquals("select", picker.intent.getStringExtra("pageType"))
        // The address line is name, two spaces and phone, then a line break, then province, city,
        // county and street joined without separators.
        assertEquals("王小二  13912345678\n广东省广州市天河区天河路1号", activity.text(R.id.tvAddress))

        activity.findViewById<TextView>(R.id.tvPay).performClick()
        // The payment screen finishes at once with no response, which the order screen must treat
        // as not paid.
        activity.pick(WXPayEntryActivity::class.java) { assertTrue(it.isFinishing) }
        assertEquals("支付未完成，可在我的订单中继续查看", latestToast())
        // The order still exists on the server in the paying state, for product 1 at the full
        // 68.0.
        val unpaid = runBlocking { GoodsRepository.goodsService.getMyOrders("paying", 0).dataSafe!! }
        assertEquals(listOf(1 to 68.0), unpaid.map { it.product_id to it.paid })
    }

    @Test
    fun aCouponLowersThePriceAndAPaidResultOpensMyOrders() {
        logIn()
        val activity = order(1, "vip")
        assertEquals("实付 ¥30.00", activity.text(R.id.tvTotalPrice))
        activity.findViewById<android.view.View>(R.id.rlCoupon).performClick()
        val coupons = activity.pick(CouponListActivity::class.java) {
            // The coupon screen holds one fragment per page, and only the page shown has its menu
            // visible and a view, so exactly one list is found.
            val list = it.supportFragmentManager.fragments.single { f -> f.isMenuVisible && f.view != null }.requireView().findViewById<RecyclerView>(R.id.rvList)
            waitUntil { list.items > 0 }
            // The coupon that asks for 100 of spend cannot apply to a 30 order, so the screen must
            // reject it and keep the price.
            list.tapRow(list.column(R.id.tvCouponDetail).indexOf("满100.0元立减"))
        }
        assertEquals("vip", coupons.intent.getStringExtra("selectUseType"))
        assertEquals("未满足优惠券使用条件", latestToast())
        assertEquals("实付 ¥30.00", activity.text(R.id.tvTotalPrice))

        activity.findViewById<android.view.View>(R.id.rlCoupon).performClick()
        activity.pick(CouponListActivity::class.java) {
            val list = it.supportFragmentManager.fragments.single { f -> f.isMenuVisible && f.view != null }.requireView().findViewById<RecyclerView>(R.id.rvList)
            waitUntil { list.items > 0 }
            // A coupon with no minimum takes 10 off: 30 minus 10 leaves the 20 checked below.
            list.tapRow(list.column(R.id.tvCouponDetail).indexOf("满0.0元立减"))
        }
        assertEquals("-¥10.00", activity.text(R.id.tvCoupon))
        assertEquals("实付 ¥20.00", activity.text(R.id.tvTotalPrice))

        // Clearing earlier toasts makes sure the next toast read comes from the payment result.
        ShadowToast.reset()
        activity.findViewById<TextView>(R.id.tvPay).performClick()
        activity.pick(WXPayEntryActivity::class.java) { pay ->
            val params = pay.intent.getSerializableExtra("WxPayParams") as WxPay.WxPayParams
            // errCode 0 is the SDK's success code, and the extData is copied from the request the
            // app built, so the response matches this order.
            pay.onResp(PayResp().apply { errCode = 0; extData = params.toPayReq().extData })
        }
        assertEquals("支付成功", latestToast())
        assertEquals("paySuccess", activity.started(MyOrderActivity::class.java).getStringExtra("from"))
        // After a paid result the order screen opens the order list and closes itself.
        assertTrue(activity.isFinishing)
    }
}
