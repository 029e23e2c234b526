/*
 * Opens the discussion detail screen through its route with an id extra and checks the header,
 * liking the post and a comment, replying to a tapped comment, paging of comments, and closing on
 * id 0. openDetail builds a plain launcher activity, navigates from it, and uses open to obtain
 * the started DiscussDetailActivity. Both tests log in before opening the page. The second test
 * seeds comments directly through CoreRepository.coreService before the screen loads them.
 */
package com.beltevan.phone.android.forum

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussCommentAdapter
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class DiscussDetailActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    private fun openDetail(id: Int): DiscussDetailActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/main/discussDetail").withInt("id", id).navigation(launcher)
        return launcher.open(DiscussDetailActivity::class.java)
    }

    /**
     * Reads a TextView's text as a String so it can be compared with assertEquals.
     */
    private fun DiscussDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Lets one second of looper time and 600 ms of real time pass, so the next click on a like
     * view is not taken as a repeat of the previous one.
     */
    private fun waitGuard() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(600)
    }

    @Test
    fun showsThePostLikesItAndItsCommentsAndReplies() {
        logIn()
        val page = openDetail(2)
        val list = page.findViewById<RecyclerView>(R.id.rvList)
        val comments = list.adapter as DiscussCommentAdapter
        waitUntil { comments.data.size == 2 }
        assertEquals("上岸老王", page.text(R.id.tvUserName))
        assertEquals("请问大家申论大作文一般写多少字合适？", page.text(R.id.tvContent))
        assertEquals("2024-03-21", page.text(R.id.tvCreateTime))
        // This post has no cover image, so the cover view must be hidden, not just left empty.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ivCover).visibility)
        assertEquals("2", page.text(R.id.tvCommentCount))

        // The post's like count lives in the adapter's header view, not in the activity layout.
        val like = comments.headerLayout!!.findViewById<TextView>(R.id.tvLikeCount)
        like.performClick()
        // A like both raises the count and selects the view; the second click must undo both.
        waitUntil { like.text.toString() == "1" && like.isSelected }
        waitGuard()
        like.performClick()
        waitUntil { like.text.toString() == "0" && !like.isSelected }

        // With the header at position 0, row 2 is the second comment; tapping it also makes that
        // comment's author the reply target, as the input hint then shows.
        val commentLike = list.tapRow(2).findViewById<TextView>(R.id.tvLikeCount)
        waitGuard()
        commentLike.performClick()
        waitUntil { commentLike.text.toString() == "1" && commentLike.isSelected }

        assertEquals("回复备考小红：", page.findViewById<EditText>(R.id.etInput).hint.toString())
        page.findViewById<EditText>(R.id.etInput).setText("大概1200字")
        // The send action on the keyboard submits the reply; it is appended at index 2 carrying
        // the tapped comment's author, and the count goes from 2 to 3.
        page.findViewById<EditText>(R.id.etInput).onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { comments.data.size == 3 }
        assertEquals("备考小红", comments.data[2].reply_member_info!!.nick)
        assertEquals("3", page.text(R.id.tvCommentCount))
    }

    @Test
    fun commentsArePagedAndAnInvalidIdClosesThePage() {
        logIn()
        // 21 comments are posted before the page opens, one more than the first page of 20 holds.
        runBlocking { repeat(21) { CoreRepository.coreService.commitComment(CommentBody(3, "post", "第${it}楼")) } }
        val post = openDetail(3)
        val comments = post.findViewById<RecyclerView>(R.id.rvList).adapter as DiscussCommentAdapter
        waitUntil { comments.data.size == 20 }
        // Load-more is triggered directly rather than by scrolling; the 21st item must be the last
        // one posted, so comments come in the order they were created.
        comments.loadMoreModule.loadMoreToLoading()
        waitUntil { comments.data.size == 21 }
        assertEquals("第20楼", comments.data[20].content)

        // An id of 0 is refused: a toast appears and the activity finishes.
        val page = openDetail(0)
        ShadowLooper.idleMainLooper()
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }
}
