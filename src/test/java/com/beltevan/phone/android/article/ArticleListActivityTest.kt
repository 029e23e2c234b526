/*
 * Opens the article list through its route and checks that it shows news articles 26 to 30, opens
 * an article on tap, and opens article search from its header. A row's list position counts header
 * views, so tapping at headerLayoutCount + 1 lands on the second article, 27. The header's first
 * child starts the search screen with productType set to article.
 */
package com.beltevan.phone.android.article

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.article.ArticleListActivity
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.search.SearchActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class ArticleListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun listsTheNewsAndOpensAnArticleAndSearch() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/article/articleList").navigation(launcher)
        val page = launcher.open(ArticleListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvList)
        val adapter = list.adapter as InformationAdapter
        // The list loads asynchronously, so the test waits for all five rows before checking their
        // order.
        waitUntil { adapter.data.size == 5 }
        assertEquals(listOf(26, 27, 28, 29, 30), adapter.data.map { it.id })

        list.tapRow(adapter.headerLayoutCount + 1)
        assertEquals(27, page.started(ArticleDetailActivity::class.java).getIntExtra("id", 0))
        adapter.headerLayout!!.getChildAt(0).performClick()
        assertEquals("article", page.started(SearchActivity::class.java).getStringExtra("productType"))
    }
}
