/*
 * Tests the redeem-code screen against the test server. A code passed in through the router is
 * shown in the field and exchanged, and the coupon it gives is then read back from the service.
 * Unknown, used and blank codes are refused with the server's messages, and the menu opens
 * customer service. The redeem helper drives one attempt and returns the toast it produced.
 */
package com.beltevan.phone.android.mine

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.mine.redeemcode.RedeemCodeActivity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class RedeemCodeTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Resets the shown toasts first, so latestToast can only return this attempt's message. A null
     * code keeps whatever the field already holds, as with the prefilled code. The helper then
     * clicks redeem and waits until a toast exists before returning it.
     */
    private fun RedeemCodeActivity.redeem(code: String? = null): String? {
        ShadowToast.reset()
        code?.let { findViewById<EditText>(R.id.etInputRedeemCode).setText(it) }
        findViewById<TextView>(R.id.tvRedeem).performClick()
        waitUntil { latestToast() != null }
        return latestToast()
    }

    @Test
    fun aPrefilledCodeIsExchangedOnTheServer() {
        // The test logs in with its own account number, and the exact coupon list asserted below
        // expects this account to hold only the redeemed coupon.
        logIn("13900044002")
        val activity = routeTo(RedeemCodeActivity::class.java, ARouter.getInstance().build("/main/redeemCode").withString("redeemCode", "COUPON50")).get()
        assertEquals("COUPON50", activity.findViewById<EditText>(R.id.etInputRedeemCode).text.toString())
        assertEquals("兑换成功", activity.redeem())
        // Reads the account's valid coupons straight from the service, to confirm the exchange was
        // stored and not only reported by the toast.
        val coupons = runBlocking { GoodsRepository.goodsService.getMyCouponList("valid", "all", 0).dataSafe!! }
        assertEquals(listOf(50.0), coupons.map { it.amount })
    }

    @Test
    fun unknownAndUsedCodesAreRefusedWithTheServersMessage() {
        logIn("13900044003")
        val activity = routeTo(RedeemCodeActivity::class.java, ARouter.getInstance().build("/main/redeemCode")).get()
        // All three attempts share one activity, and the reset inside redeem keeps each message
        // separate.
        assertEquals("兑换码不存在", activity.redeem("NOSUCHCODE"))
        assertEquals("兑换码已被使用", activity.redeem("USED2023"))
        // A code made only of spaces is refused as empty.
        assertEquals("兑换码不能为空", activity.redeem("   "))
    }

    @Test
    fun theMenuOpensCustomerService() {
        // Storage permission is granted first, as before every customer-service check here. The
        // service menu item is clicked through the shadow, and the wait lets the started intent
        // appear before it is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = routeTo(RedeemCodeActivity::class.java, ARouter.getInstance().build("/main/redeemCode")).get()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.service))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(activity.started(WebViewActivity::class.java).getStringExtra("url")!!.contains("7moor"))
    }
}
