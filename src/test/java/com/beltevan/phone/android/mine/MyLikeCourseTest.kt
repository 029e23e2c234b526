/*
 * Checks the liked-article list and the own-course list of a logged-in user against the test
 * server. The liked list must keep the same titles after a pull-to-refresh. Tapping a row in
 * either list starts the article or course detail with that item's id as an int extra. Rows are
 * found by title rather than by position, so the server's ordering does not matter.
 */
package com.beltevan.phone.android.mine

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.mine.course.MyCourseActivity
import com.beltevan.phone.android.business.mine.like.MyLikeActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.pull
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

@RunWith(AppTestRunner::class)
class MyLikeCourseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun likedArticlesAndOwnCoursesListRefreshAndOpenTheirPages() {
        logIn()
        val likes = routeTo(MyLikeActivity::class.java, ARouter.getInstance().build("/main/myLike")).get()
        val likeList = likes.findViewById<RecyclerView>(R.id.rvList)
        // Waits for both expected liked articles to be bound before reading the title column.
        waitUntil { likeList.items >= 2 }
        val titles = likeList.column(R.id.tvTitle)
        assertTrue(titles.containsAll(listOf("2024年国家公务员考试北京考区招考公告", "2024年北京市中小学教师招聘公告")))
        // pull starts the refresh, and the test then waits for isRefreshing to clear, so the
        // comparison below reads the reloaded rows and not the old ones.
        likes.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitUntil { !likes.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        // Comparing the whole list means the refresh may neither duplicate nor reorder rows.
        assertEquals(titles, likeList.column(R.id.tvTitle))
        val article = titles.indexOf("2024年北京市中小学教师招聘公告")
        likeList.tapRow(article)
        assertEquals(19, likes.started(ArticleDetailActivity::class.java).getIntExtra("id", 0))

        val courses = routeTo(MyCourseActivity::class.java, ARouter.getInstance().build("/main/myCourse")).get()
        val courseList = courses.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { courseList.items > 0 }
        val courseTitles = courseList.column(R.id.tvTitle)
        // The title is matched with contains, and the list of titles is passed as the failure
        // message, so a mismatch shows what was loaded.
        assertTrue(courseTitles.toString(), courseTitles.any { it.contains("2024国考行测系统精讲班") })
        courseList.tapRow(courseTitles.indexOfFirst { it.contains("2024国考行测系统精讲班") })
        // The course row must open detail id 1; a missing extra would read as the default 0 and
        // fail.
        assertEquals(1, courses.started(CourseDetailActivity::class.java).getIntExtra("id", 0))
    }
}
