/*
 * Drives the coupon list screen, reached through the router, in both of its page modes against the
 * local test server. Each test logs in, opens the screen and reads the list of whichever ViewPager
 * page is current through the list helper. View mode is checked for its two tab labels, for
 * enabled rows on the first tab and disabled, tagged rows on the second, and for a tap that keeps
 * the screen open. Select mode is checked for a tap that finishes the screen with the chosen
 * coupon as its result.
 */
package com.beltevan.phone.android.mine

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.business.pay.coupon.CouponListActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.row
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class CouponListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Idling the main looper first lets a page that has just been switched to attach its fragment
     * view. single fails the test if no fragment, or more than one, is both menu-visible and has a
     * view, and that is how the current ViewPager page is told apart from its neighbours. The
     * helper then waits for at least one item before handing the list back.
     */
    private fun FragmentActivity.list(): RecyclerView {
        ShadowLooper.idleMainLooper()
        val list = supportFragmentManager.fragments.single { it.isMenuVisible && it.view != null }.requireView().findViewById<RecyclerView>(R.id.rvList)
        waitUntil { list.items > 0 }
        return list
    }

    @Test
    fun usableAndUnusableTabsListTheUsersCouponsAndViewModeSelectsNothing() {
        logIn()
        // With pageType "view" the screen only browses coupons, so the tap on row 0 below must
        // leave the activity running.
        val activity = routeTo(CouponListActivity::class.java, ARouter.getInstance().build("/main/couponList").withString("pageType", "view")).get()
        assertEquals(listOf("可使用", "不可用"), (0..1).map { activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(it)!!.text })
        val valid = activity.list()
        assertTrue(valid.column(R.id.tvCouponDetail).containsAll(listOf("满100.0元立减", "满199.0元立减")))
        assertTrue(valid.row(0).findViewById<View>(R.id.tvCouponDetail).isEnabled)
        valid.tapRow(0)
        assertFalse(activity.isFinishing)

        // Moving the pager to index 1 makes the second tab's fragment the menu-visible one, so the
        // next list() call picks it up.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val invalid = activity.list()
        assertTrue(invalid.column(R.id.tvCouponDetail).containsAll(listOf("满50.0元立减", "满100.0元立减")))
        // Row 0 on the second tab shows the tag image and a disabled detail text, the reverse of
        // row 0 on the first tab.
        assertEquals(View.VISIBLE, invalid.row(0).findViewById<View>(R.id.ivCouponTag).visibility)
        assertFalse(invalid.row(0).findViewById<View>(R.id.tvCouponDetail).isEnabled)
    }

    @Test
    fun selectModeReturnsTheTappedUsableCouponForTheProductType() {
        logIn()
        // In select mode with selectUseType "goods", every usable row shows the same user-type
        // label, and a tap ends the screen with RESULT_OK.
        val activity = routeTo(
            CouponListActivity::class.java,
            ARouter.getInstance().build("/main/couponList").withString("pageType", "select").withString("selectUseType", "goods")
        ).get()
        val valid = activity.list()
        assertEquals(listOf("全场通用"), valid.column(R.id.tvUserType).distinct())
        valid.tapRow(0)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The chosen coupon comes back as a Serializable extra, and its amount is compared with a
        // zero delta, so 10.0 must match exactly.
        val coupon = shadowOf(activity).resultIntent.getSerializableExtra("select_coupon") as CouponEntity
        assertEquals(10.0, coupon.amount, 0.0)
    }
}
