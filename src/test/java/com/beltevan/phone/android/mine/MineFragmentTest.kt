/*
 * Exercises the mine tab of the main screen. A logged-out user is sent to the login dialog, a
 * logged-in user sees their name, every menu item starts its screen with the expected extras, and
 * scan results given to onActivityResult become either a redeem page or a toast. The controller
 * and the mine fragment are lazy, so they are built on first use. JUnit 4 makes a fresh test
 * instance for each method, so every test gets its own main activity. tap clicks a view in the
 * fragment and consumes the intent that click started, so consecutive taps each see only their own
 * intent.
 */
package com.beltevan.phone.android.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.login.LoginDialogFragment
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.business.main.ui.mine.MineFragment
import com.beltevan.phone.android.business.mine.address.AddressActivity
import com.beltevan.phone.android.business.mine.course.MyCourseActivity
import com.beltevan.phone.android.business.mine.info.UserInfoActivity
import com.beltevan.phone.android.business.mine.like.MyLikeActivity
import com.beltevan.phone.android.business.mine.more.MineMoreActivity
import com.beltevan.phone.android.business.mine.order.MyOrderActivity
import com.beltevan.phone.android.business.mine.redeemcode.RedeemCodeActivity
import com.beltevan.phone.android.business.pay.coupon.CouponListActivity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class MineFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Opens the main activity through the router with the mine tab preselected by its enum
     * ordinal.
     */
    private val controller by lazy {
        routeTo(MainActivity::class.java, ARouter.getInstance().build("/main/main").withInt("selectIndex", MainTabIndex.MINE.ordinal))
    }
    /**
     * Idles the main looper so the tab's fragment transaction has run, then looks the fragment up
     * by the tag equal to the enum constant's name. The cast fails if that tag holds no
     * MineFragment.
     */
    private val mine by lazy {
        ShadowLooper.idleMainLooper()
        controller.get().supportFragmentManager.findFragmentByTag(MainTabIndex.MINE.name) as MineFragment
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so a later tap never sees an
     * earlier one's intent. It returns null if the click started nothing.
     */
    private fun tap(id: Int): Intent {
        mine.requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun loggedOutAsksForLoginThenShowsTheUserAndEachItemOpensItsScreen() {
        val view = mine.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.groupUnLoginText).visibility)
        // While the user is logged out, tapping the title adds a dialog fragment under the tag
        // "LoginDialog" instead of starting an activity.
        view.findViewById<View>(R.id.tvUserTitle).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("LoginDialog") is LoginDialogFragment)

        logIn()
        // The pause and resume cycle runs the lifecycle callbacks again after logIn, and the name
        // and visibility assertions below read the view only after it.
        controller.pause().resume()
        assertEquals("小明", view.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.groupUnLoginText).visibility)
        assertEquals(UserInfoActivity::class.java.name, tap(R.id.ivAvatar).component!!.className)

        val order = tap(R.id.itemMyOrder)
        // The intent from the order item is fed to a fresh MyOrderActivity, and the selected tab's
        // label shows which tab that intent opens.
        val tabs = Robolectric.buildActivity(MyOrderActivity::class.java, order).setup().get().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("未支付", tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        assertEquals("view", tap(R.id.itemCoupon).also { assertEquals(CouponListActivity::class.java.name, it.component!!.className) }.getStringExtra("pageType"))
        assertEquals("manage", tap(R.id.itemAddress).also { assertEquals(AddressActivity::class.java.name, it.component!!.className) }.getStringExtra("pageType"))
        // The menu's redeem entry passes an empty code, unlike the scan path in the next test,
        // which passes the scanned text.
        assertEquals("", tap(R.id.itemRedeemCode).also { assertEquals(RedeemCodeActivity::class.java.name, it.component!!.className) }.getStringExtra("redeemCode"))
        assertEquals(MyLikeActivity::class.java.name, tap(R.id.itemMyLike).component!!.className)
        assertEquals(MyCourseActivity::class.java.name, tap(R.id.itemMyCourse).component!!.className)
        assertEquals(MineMoreActivity::class.java.name, tap(R.id.itemMore).component!!.className)

        // Storage permission is granted before the customer-service click, the same setup that
        // comes before every customer-service check in these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mine.requireView().findViewById<View>(R.id.itemCustomerService).performClick()
        // The test waits on peekNextStartedActivity, which leaves the intent queued so the started
        // check below can still read it.
        waitUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        assertTrue(controller.get().started(WebViewActivity::class.java).getStringExtra("url")!!.contains("7moor"))
    }

    @Test
    fun aScanResultOpensTheRedeemPageWithItsCodeAndNoResultSaysSo() {
        // onActivityResult is called directly with a scan result, so no scanner screen is needed.
        mine.onActivityResult(1234, Activity.RESULT_OK, Intent().putExtra("scanResult", "COURSE2024"))
        assertEquals("COURSE2024", controller.get().started(RedeemCodeActivity::class.java).getStringExtra("redeemCode"))

        // A cancelled result with no data must show a toast and start nothing, which the null from
        // nextStartedActivity confirms.
        mine.onActivityResult(1234, Activity.RESULT_CANCELED, null)
        assertEquals("未扫描到结果", latestToast())
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }
}
