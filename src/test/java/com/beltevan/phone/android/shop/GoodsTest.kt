/*
 * Tests the goods list and goods detail screens against the test server. The list shows only the
 * goods of the province saved in UserManager, and a tap opens the detail with the tapped item's
 * id. The detail shows the item's name and price, buy starts the order screen for that product,
 * and the customer-service link opens a web page. A missing id closes the detail screen with an
 * error toast.
 */
package com.beltevan.phone.android.shop

import android.Manifest
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.pay.OrderDetailActivity
import com.beltevan.phone.android.business.pay.goods.GoodsDetailActivity
import com.beltevan.phone.android.business.pay.goods.list.GoodsListActivity
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class GoodsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun theGridShowsTheGoodsOfTheUsersProvinceAndATapOpensTheDetail() {
        // The province is saved before routing, so the list loads with it already selected.
        UserManager.saveSelectedProvince(ProvinceEntity(2, "广东"))
        val activity = routeTo(GoodsListActivity::class.java, ARouter.getInstance().build("/goods/goodsList")).get()
        val grid = activity.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { grid.items > 0 }
        // Both sides are sorted, so only the set of titles counts and not the order of the grid.
        assertEquals(listOf("2024国考行测教材", "申论范文精选100篇", "事业单位公基题库", "面试正装领带套装").sorted(), grid.column(R.id.tvTitle).sorted())
        grid.tapRow(grid.column(R.id.tvTitle).indexOf("事业单位公基题库"))
        // Tapping the row found by title must pass its id, 3, as an int extra.
        assertEquals(3, activity.started(GoodsDetailActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun theDetailShowsTheGoodsAndBuyOpensTheOrderForIt() {
        val activity = routeTo(GoodsDetailActivity::class.java, ARouter.getInstance().build("/goods/goodsDetail").withInt("id", 1)).get()
        val buy = activity.findViewById<TextView>(R.id.tvBuyCurrentCourse)
        // The buy label is filled in only after the detail loads, so the test waits for it before
        // reading the toolbar title and the price.
        waitUntil { buy.text.contains("立即购买") }
        assertEquals("2024国考行测教材", activity.findViewById<Toolbar>(R.id.toolBar).title)
        // The price is shown as a Double, hence 68.0, ahead of the buy label.
        assertEquals("¥68.0 立即购买", buy.text.toString())
        buy.performClick()
        val order = activity.started(OrderDetailActivity::class.java)
        // Buying passes the product id and the fixed type "goods" to the order screen.
        assertEquals(1, order.getIntExtra("productId", 0))
        assertEquals("goods", order.getStringExtra("productType"))

        // Storage permission is granted before the customer-service click, and the wait uses peek
        // so the intent stays queued for the check that follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<TextView>(R.id.tvCustomerService).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(activity.started(WebViewActivity::class.java).getStringExtra("url")!!.contains("7moor"))
    }

    @Test
    fun anInvalidIdSaysSoAndCloses() {
        // Routed without an id, so the screen closes at once with the parameter-error toast.
        val activity = routeTo(GoodsDetailActivity::class.java, ARouter.getInstance().build("/goods/goodsDetail")).get()
        assertTrue(activity.isFinishing)
        assertEquals("页面参数错误", latestToast())
    }
}
