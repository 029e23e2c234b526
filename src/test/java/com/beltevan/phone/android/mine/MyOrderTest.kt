/*
 * Covers the order list screen. It checks opening on the unpaid tab, closing an order there and
 * confirming on the server that the order is gone. It checks that each of the three tabs lists
 * orders of one state, and that back after a payment returns to the main screen's mine tab. The
 * list helper picks the RecyclerView of the current ViewPager page, and tests that need data wait
 * on its item count themselves.
 */
package com.beltevan.phone.android.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.business.mine.order.MyOrderActivity
import com.beltevan.phone.android.business.pay.CreateOrderBody
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.row
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class MyOrderTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Idles the main looper so a pager change has attached its page, then returns the list of the
     * only fragment that is menu-visible and has a view; single fails on zero or several matches.
     * Unlike the coupon test's helper, this one does not wait for items.
     */
    private fun MyOrderActivity.list(): RecyclerView {
        ShadowLooper.idleMainLooper()
        val page = supportFragmentManager.fragments.single { it.isMenuVisible && it.view != null }
        return page.requireView().findViewById(R.id.rvList)
    }

    @Test
    fun unpaidTabOpensOnRequestAndClosingAnOrderRemovesItOnTheServer() {
        // The test logs in with its own account number, and exactly one unpaid order is expected
        // after the one created below.
        logIn("13900044001")
        // The order is created straight through the service inside runBlocking, and its tid is
        // kept so the server can be checked after the order is closed.
        val tid = runBlocking { GoodsRepository.goodsService.createOrder(CreateOrderBody(1, "vip", null, null)).dataSafe!!.tid }
        val activity = routeTo(MyOrderActivity::class.java, ARouter.getInstance().build("/main/myOrder").withString("type", "paying")).get()
        // type "paying" must open the screen on tab index 1.
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        val list = activity.list()
        waitUntil { list.items == 1 }
        assertEquals(listOf("月卡会员"), list.column(R.id.tvTitle))
        // For an unpaid order the state view carries the close action, and clicking it closes the
        // order.
        list.row(0).findViewById<TextView>(R.id.tvOrderState).apply { assertEquals("关闭订单", text.toString()) }.performClick()
        waitUntil { list.items == 0 }
        assertEquals("订单已关闭", latestToast())
        // Queries the server's unpaid orders again; the closed tid must not appear among them.
        val left = runBlocking { GoodsRepository.goodsService.getMyOrders("paying", 0).dataSafe!! }
        assertTrue(left.none { it.tid == tid })
    }

    @Test
    fun eachTabListsTheUsersOrdersInItsState() {
        logIn()
        val activity = routeTo(MyOrderActivity::class.java, ARouter.getInstance().build("/main/myOrder")).get()
        assertEquals(listOf("已购买", "未支付", "已退款"), (0..2).map { activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(it)!!.text })
        val bought = activity.list()
        waitUntil { bought.items >= 2 }
        assertTrue(bought.column(R.id.tvTitle).containsAll(listOf("2024国考行测系统精讲班", "2024国考行测教材")))
        // Index 2 is the third tab, and list() then finds that tab's page.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val refunded = activity.list()
        waitUntil { refunded.items == 1 }
        assertEquals(listOf("结构化面试技巧精讲"), refunded.column(R.id.tvTitle))
        assertEquals(listOf("退款成功"), refunded.column(R.id.tvOrderState))
    }

    @Test
    fun afterAPaymentBackReturnsToTheMineTab() {
        logIn()
        // With from set to "paySuccess", pressing back starts MainActivity and finishes this
        // screen.
        val controller = routeTo(MyOrderActivity::class.java, ARouter.getInstance().build("/main/myOrder").withString("from", "paySuccess"))
        controller.get().onBackPressed()
        val main = controller.get().started(MainActivity::class.java)
        // Using -1 as the default makes a missing selectIndex extra fail the comparison with the
        // mine tab's ordinal.
        assertEquals(MainTabIndex.MINE.ordinal, main.getIntExtra("selectIndex", -1))
        assertTrue(controller.get().isFinishing)
    }
}
