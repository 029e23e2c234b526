/*
 * Checks the membership intro screen opened through the router with a product id. It must show one
 * tab per card, select the tab of the requested product, use a light status bar and fill each card
 * page from server data. Buying from a card while logged in must start the order screen for that
 * product with type vip.
 */
package com.beltevan.phone.android.shop

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.pay.OrderDetailActivity
import com.beltevan.phone.android.business.pay.vip.intro.VipCardIntroFragment
import com.beltevan.phone.android.business.pay.vip.intro.VipIntroActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class VipIntroTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun theCardsAreTabsWithTheRequestedOneShownAndBuyOrdersIt() {
        val activity = routeTo(VipIntroActivity::class.java, ARouter.getInstance().build("/vip/vipIntro").withInt("productId", 2)).get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs are built only after the card list arrives from the server.
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("月卡会员", "季卡会员", "年卡会员"), (0..2).map { tabs.getTabAt(it)!!.text })
        // Product 2 is the second card, so the pager starts at index 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // Masking the flags keeps only the light status bar bit, so other flags on the decor view
        // do not affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // Card fragments create their views when the looper runs, and requireView below would
        // throw before that.
        ShadowLooper.idleMainLooper()
        val card = activity.supportFragmentManager.fragments.filterIsInstance<VipCardIntroFragment>().single { it.title == "季卡会员" }.requireView()
        assertEquals("季卡会员", card.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("90天畅学会员课程", card.findViewById<TextView>(R.id.tvPriceDetail).text.toString())

        // The login comes after the pages are checked and before the buy tap, so the tap opens the
        // order screen.
        logIn()
        card.findViewById<TextView>(R.id.tvBuy).performClick()
        val order = activity.started(OrderDetailActivity::class.java)
        assertEquals(2, order.getIntExtra("productId", 0))
        assertEquals("vip", order.getStringExtra("productType"))
    }
}
