/*
 * Checks the system message list of a logged-in user and the message detail screen. The list test
 * keeps only the four expected titles before comparing. Other messages may sit between them, but
 * these four must appear newest first, and one other title must be absent. Tapping a row opens the
 * detail, whose title, date and content must match, while opening the detail with no parameters
 * must finish the screen with an error toast.
 */
package com.beltevan.phone.android.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.message.detail.MessageDetailActivity
import com.beltevan.phone.android.business.message.system.SystemMessageActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SystemMessageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun theUsersMessagesListNewestFirstAndOneOpensItsDetail() {
        logIn()
        val activity = routeTo(SystemMessageActivity::class.java, ARouter.getInstance().build("/main/systemMessage")).get()
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { list.items >= 4 }
        val titles = list.column(R.id.tvTitle)
        // filter keeps the rows' own order, so this checks the ordering without requiring the list
        // to hold only these titles.
        assertEquals(listOf("系统维护通知", "国考面试资料上线", "订单支付成功", "欢迎使用示例学堂"), titles.filter { it in setOf("系统维护通知", "国考面试资料上线", "订单支付成功", "欢迎使用示例学堂") })
        assertFalse(titles.contains("会员续费提醒"))
        list.tapRow(titles.indexOf("系统维护通知"))
        val detail = activity.open(MessageDetailActivity::class.java)
        assertEquals("系统维护通知", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("2024-03-20", detail.findViewById<TextView>(R.id.tvCreateTime).text.toString())
        assertEquals("3月25日凌晨2点至4点系统维护。", detail.findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aDetailWithoutAMessageSaysTheParameterIsWrong() {
        // The detail screen is routed to without any message extra.
        val detail = routeTo(MessageDetailActivity::class.java, ARouter.getInstance().build("/mine/messageDetail")).get()
        assertTrue(detail.isFinishing)
        assertEquals("页面参数错误", latestToast())
    }
}
