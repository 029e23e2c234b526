/*
 * Checks the article detail page against the test server: content, the like toggle, comments and
 * replies, refresh, sharing, comment paging and a bad id. openDetail routes to the page by id from
 * a bare activity and returns the started page. The comments, text and send extensions read the
 * page's list and fields, and submit the input through the editor's send action. One test places
 * an interceptor in front of the network that loses the reply to a comment after the server has
 * stored it, then counts the server's comments directly.
 */
package com.beltevan.phone.android.article

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.course.appraise.AppraiseAdapter
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.pull
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.util.concurrent.TimeUnit
import lib.platform.network.cache.ServiceLocator

@RunWith(AppTestRunner::class)
class ArticleDetailActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    private fun openDetail(id: Int): ArticleDetailActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/article/articleDetail").withInt("id", id).navigation(launcher)
        return launcher.open(ArticleDetailActivity::class.java)
    }

    /**
     * The adapter's data is read as a list of Comment, which the assertions index into and read
     * fields from.
     */
    @Suppress("UNCHECKED_CAST")
    private val ArticleDetailActivity.comments get() = (findViewById<RecyclerView>(R.id.rvList).adapter as AppraiseAdapter).data as List<Comment>

    private fun ArticleDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ArticleDetailActivity.send(text: String) {
        val input = findViewById<EditText>(R.id.etInput)
        input.setText(text)
        // Submits through the editor action, the same path as the keyboard's send key, rather than
        // through a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    @Test
    fun showsTheArticleLikesCommentsRepliesAndShares() {
        logIn()
        val page = openDetail(1)
        waitUntil { page.comments.size == 2 }
        assertEquals("2024年国家公务员考试北京考区招考公告", page.text(R.id.tvTitle))
        assertEquals("2", page.text(R.id.tvCommentCount))
        assertTrue(page.text(R.id.tvArticleContent).contains("招考320人"))
        val likes = page.findViewById<TextView>(R.id.tvCollectionCount)
        assertEquals("2", likes.text.toString())
        // Article 1 opens with 2 likes and the like marked as selected. One tap drops it to 1 and
        // unselects it; the next tap restores both.
        assertTrue(likes.isSelected)

        page.findViewById<View>(R.id.llLike).performClick()
        waitUntil { likes.text.toString() == "1" && !likes.isSelected }
        // Both the looper's clock and real time move forward before the second tap. The test
        // depends on that gap between the two taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(600)
        page.findViewById<View>(R.id.llLike).performClick()
        waitUntil { likes.text.toString() == "2" && likes.isSelected }

        // Tapping comment row 1 turns the input into a reply to that comment's author, shown in
        // the hint. The sent reply is appended with that author as reply_member_info. After the
        // next send the input must be empty.
        page.findViewById<RecyclerView>(R.id.rvList).tapRow(1)
        assertEquals("回复备考小红：", page.findViewById<EditText>(R.id.etInput).hint.toString())
        page.send("同感")
        waitUntil { page.comments.size == 3 }
        assertEquals("备考小红", page.comments[2].reply_member_info!!.nick)
        page.send("写得好")
        waitUntil { page.comments.size == 4 }
        assertEquals("", page.text(R.id.etInput))

        // Refreshing reloads the article, so the header count catches up with the two comments
        // added here.
        page.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitUntil { page.text(R.id.tvCommentCount) == "4" }

        page.findViewById<View>(R.id.ivShare).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(page.supportFragmentManager.findFragmentByTag("shareDialog"))
    }

    @Test
    fun aCommentWhoseReplyIsLostIsSentOnlyOnce() {
        var lost = false
        ServiceLocator.addNetworkInterceptor { chain ->
            val response = chain.proceed(chain.request())
            // The request still reaches the server and only its response is dropped, so the
            // comment is stored while the app sees a reset. lost is set first, so only the first
            // commit fails this way.
            if (!lost && chain.request().url().encodedPath().endsWith("/commitComment")) {
                lost = true
                response.close()
                throw IOException("connection reset")
            }
            response
        }
        logIn()
        val page = openDetail(3)
        waitUntil { page.text(R.id.tvTitle).isNotEmpty() }
        // Counts article 3's comments on the server through the repository, without going through
        // the page.
        val count = { runBlocking { CoreRepository.coreService.getCommentList("article", 3, 0, 100).dataSafe!!.size } }
        val before = count()
        val shown = page.comments.size
        page.send("只发一次")
        waitUntil { lost }
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        // Exactly one more comment on the server shows nothing sent it again, and the page's list
        // must not show the failed comment.
        assertEquals(before + 1, count())
        assertEquals(shown, page.comments.size)
    }

    @Test
    fun commentsArePagedAndAnInvalidIdClosesThePage() {
        logIn()
        // Posting 21 comments fills the first page of 20 and leaves one for the load-more page.
        // Posts are numbered from 0, so the last one, number 20, must be at index 20.
        runBlocking { repeat(21) { CoreRepository.coreService.commitComment(CommentBody(2, "article", "第${it}楼")) } }
        val page = openDetail(2)
        waitUntil { page.comments.size == 20 }
        (page.findViewById<RecyclerView>(R.id.rvList).adapter as AppraiseAdapter).loadMoreModule.loadMoreToLoading()
        waitUntil { page.comments.size == 21 }
        assertEquals("第20楼", page.comments[20].content)

        // Id 0 is refused: the page shows a toast and finishes itself.
        val bad = openDetail(0)
        ShadowLooper.idleMainLooper()
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(bad.isFinishing)
    }
}
