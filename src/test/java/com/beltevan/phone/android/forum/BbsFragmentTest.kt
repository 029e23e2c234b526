/*
 * Drives the forum fragment inside a bare Robolectric FragmentActivity and checks its three tab
 * pages against the server started for the class. hosted saves a selected province, builds and
 * themes the host, attaches a BbsFragment and drains the main looper. page then selects a tab,
 * checks that the ViewPager followed, and returns the view of the single resumed child fragment,
 * so hosted must run before page or any use of bbs. The first test walks all three pages and
 * compares the third page's list with the one on the goods-list route; the second covers ordering,
 * refresh and the two ways out of the discussion page.
 */
package com.beltevan.phone.android.forum

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.beltevan.phone.android.business.main.ui.bbs.BbsFragment
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity
import com.beltevan.phone.android.business.main.ui.bbs.discuss.edit.EditDiscussActivity
import com.beltevan.phone.android.business.main.ui.bbs.discuss.list.DiscussListAdapter
import com.beltevan.phone.android.business.main.ui.bbs.discuss.list.DiscussListFragment
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.main.ui.bbs.selection.SelectionFragment
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.feature.user.UserManager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.pay.goods.list.GoodsListActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.pull
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class BbsFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    private lateinit var host: FragmentActivity
    private lateinit var bbs: BbsFragment

    private fun hosted() {
        // The province is stored before the fragment exists, so it is already in place when the
        // fragment and its pages are created.
        UserManager.saveSelectedProvince(ProvinceEntity(1, "北京"))
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup() runs onCreate, so the fragment's material views inflate
        // under the app theme and not the bare activity's default.
        controller.get().setTheme(R.style.AppTheme)
        host = controller.setup().get()
        bbs = BbsFragment()
        // commitNow attaches the fragment synchronously, so requireView works right away; idling
        // the looper then runs work the fragment posted, such as building the first pager page.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, bbs).commitNow()
        ShadowLooper.idleMainLooper()
    }

    private fun page(index: Int): View {
        // Selecting the tab, rather than setting the pager item, also tests the tab-to-pager link,
        // which the assert below confirms.
        bbs.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        ShadowLooper.idleMainLooper()
        val pager = bbs.requireView().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(index, pager.currentItem)
        // single fails on zero or on several resumed children, so this also checks that only the
        // visible page is resumed.
        return bbs.childFragmentManager.fragments.single { it.isResumed }.requireView()
    }

    @Test
    fun threePagesWithTheirTabs() {
        hosted()
        val tabs = bbs.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The titles are checked in order, because page(index) relies on the same tab order.
        assertEquals(listOf("资讯", "讨论", "精选"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val news = page(0).findViewById<RecyclerView>(R.id.rvList).adapter as InformationAdapter
        waitUntil { news.data.size == 5 }
        val posts = page(1).findViewById<RecyclerView>(R.id.rvList).adapter as DiscussListAdapter
        waitUntil { posts.data.isNotEmpty() }
        assertEquals(DiscussListFragment::class.java, bbs.childFragmentManager.fragments.single { it.isResumed }.javaClass)
        val goods = page(2).findViewById<RecyclerView>(R.id.rvList).adapter as BaseQuickAdapter<*, *>
        waitUntil { goods.data.isNotEmpty() }
        assertEquals(SelectionFragment::class.java, bbs.childFragmentManager.fragments.single { it.isResumed }.javaClass)

        ARouter.getInstance().build("/goods/goodsList").navigation(host)
        val goodsList = host.open(GoodsListActivity::class.java)
        val selection = goodsList.supportFragmentManager.fragments.filterIsInstance<SelectionFragment>().single()
        val listed = selection.requireView().findViewById<RecyclerView>(R.id.rvList).adapter as BaseQuickAdapter<*, *>
        waitUntil { listed.data.isNotEmpty() }
        assertEquals(goods.data, listed.data)
    }

    @Test
    fun discussionsListRefreshAndOpenADiscussionOrThePostPage() {
        hosted()
        val view = page(1)
        val list = view.findViewById<RecyclerView>(R.id.rvList)
        val posts = list.adapter as DiscussListAdapter
        waitUntil { posts.data.size >= 4 }
        val ids = posts.data.map { it.id }
        // The list may hold posts with higher ids as well; only ids up to 4 are checked, and they
        // must appear newest first.
        assertEquals(listOf(4, 3, 2, 1), ids.filter { it <= 4 })
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitUntil { !view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        // Equality with the earlier ids shows that the refresh replaced the list in the same order
        // rather than appending to it.
        assertEquals(ids, posts.data.map { it.id })

        // The row is found by where id 2 sits in the list, and the started intent must carry 2;
        // the default of 0 makes a missing extra fail.
        list.tapRow(ids.indexOf(2))
        assertEquals(2, host.started(DiscussDetailActivity::class.java).getIntExtra("id", 0))
        // The action view on the same discussion page must lead to the post editor.
        view.findViewById<View>(R.id.tvAction).performClick()
        host.started(EditDiscussActivity::class.java)
    }
}
