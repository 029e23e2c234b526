/*
 * Checks the search screen for each product type it is routed with; the type decides the list
 * adapter, the input hint, and which detail page a tapped result opens. openSearch routes with
 * productType from a bare activity, and search fills the field and taps the search button. The
 * adapter getter returns a star-projected quick adapter, so each test can cast rows to its own
 * entity type. The download helper is started before every test, and the server once per class.
 */
package com.beltevan.phone.android.article

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.exam.ExamAdapter
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.search.SearchActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.startOkDownload
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class SearchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Before
    fun okDownload() = startOkDownload()

    private fun openSearch(type: String): SearchActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/main/search").withString("productType", type).navigation(launcher)
        return launcher.open(SearchActivity::class.java)
    }

    /**
     * Looked up on every access, so it always reads the list's current adapter and data.
     */
    private val SearchActivity.adapter get() = findViewById<RecyclerView>(R.id.rvList).adapter as BaseQuickAdapter<*, *>

    private fun SearchActivity.search(word: String) {
        findViewById<EditText>(R.id.etSearch).setText(word)
        findViewById<View>(R.id.tvSearch).performClick()
    }

    @Test
    fun articlesMatchingTheWordArePagedAndOpen() {
        val page = openSearch("article")
        assertTrue(page.adapter is InformationAdapter)
        page.search("公告")
        // Twenty results fill a page, and loading more adds five.
        waitUntil { page.adapter.data.size == 20 }
        page.adapter.loadMoreModule.loadMoreToLoading()
        waitUntil { page.adapter.data.size == 25 }

        page.search("北京")
        waitUntil { page.adapter.data.size == 6 }
        // A new word replaces the earlier results, and every title must contain it. Tapping row 0
        // opens that row's id.
        assertTrue(page.adapter.data.all { (it as ArticleDetailEntity).title.contains("北京") })
        page.findViewById<RecyclerView>(R.id.rvList).tapRow(0)
        val opened = page.started(ArticleDetailActivity::class.java).getIntExtra("id", 0)
        assertEquals((page.adapter.data[0] as ArticleDetailEntity).id, opened)

        // A blank word must leave the list empty once the looper has run.
        page.search("  ")
        ShadowLooper.idleMainLooper()
        assertTrue(page.adapter.data.isEmpty())
    }

    @Test
    fun courseAndExamSearchesUseTheirLists() {
        val courses = openSearch("course")
        assertEquals("搜索课程", courses.findViewById<EditText>(R.id.etSearch).hint.toString())
        courses.search("行测")
        waitUntil { courses.adapter.data.isNotEmpty() }
        // Course results are course entities whose titles contain the word, and a tap opens the
        // course page with that id.
        assertTrue(courses.adapter.data.all { (it as CourseDetailEntity).title.contains("行测") })
        courses.findViewById<RecyclerView>(R.id.rvList).tapRow(0)
        assertEquals((courses.adapter.data[0] as CourseDetailEntity).id, courses.started(CourseDetailActivity::class.java).getIntExtra("id", 0))

        val page = openSearch("exam")
        assertEquals("搜索试卷", page.findViewById<EditText>(R.id.etSearch).hint.toString())
        page.search("行测")
        waitUntil { page.adapter.data.isNotEmpty() }
        // Exam search shows its results through the exam adapter.
        assertTrue(page.adapter is ExamAdapter)
    }
}
