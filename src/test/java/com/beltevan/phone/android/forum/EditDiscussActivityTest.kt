/*
 * Posts a discussion from the editor screen and verifies the outcome through BbsRepository.bbsApi
 * rather than the UI. The first test types text, picks an image and sends, then compares the
 * newest item of list page 0 with the typed content, the logged-in user's nick and the picked
 * image's bytes. The second adds a network interceptor that fails every request whose path ends in
 * /upload/file, then checks that sending shows a failure toast, keeps the page open and creates no
 * post.
 */
package com.beltevan.phone.android.forum

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.discuss.edit.EditDiscussActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.pickImage
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import lib.platform.network.cache.ServiceLocator
import java.net.URL

@RunWith(AppTestRunner::class)
class EditDiscussActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun postsTextWithAPickedImageAndTheListShowsIt() {
        logIn()
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/main/postDiscuss").navigation(launcher)
        val page = launcher.open(EditDiscussActivity::class.java)
        val send = page.findViewById<TextView>(R.id.tvSend)
        // Send stays disabled until the text field has content.
        assertFalse(send.isEnabled)
        page.findViewById<EditText>(R.id.etInputComment).setText("上岸经验分享")
        assertTrue(send.isEnabled)

        page.findViewById<android.view.View>(R.id.ivSelectImage).performClick()
        // pickImage returns the bytes of the chosen image, which are compared with the uploaded
        // file at the end.
        val image = page.pickImage()
        // The clear button appears only once an image is attached.
        assertEquals(android.view.View.VISIBLE, page.findViewById<android.view.View>(R.id.ivClear).visibility)

        send.performClick()
        // The editor finishes only after the post has gone through.
        waitUntil { page.isFinishing }
        val newest = runBlocking { BbsRepository.bbsApi.getDiscussList(0).dataSafe!!.first() }
        assertEquals("上岸经验分享", newest.content)
        assertEquals("小明", newest.member_info.nick)
        // The picture URL must point under the server's bbs picture path, and fetching it must
        // return exactly the picked bytes, so the upload round-trips.
        assertTrue(newest.pic_url!!.startsWith("https://api.app.example/files/bbs/picture/"))
        assertArrayEquals(image, URL(newest.pic_url).readBytes())
    }

    @Test
    fun aPictureThatFailsToUploadStopsThePost() {
        // Only the upload path throws IOException; login and list requests still pass through
        // chain.proceed.
        ServiceLocator.addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("/upload/file")) throw IOException("offline")
            chain.proceed(chain.request())
        }
        logIn()
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/main/postDiscuss").navigation(launcher)
        val page = launcher.open(EditDiscussActivity::class.java)
        page.findViewById<EditText>(R.id.etInputComment).setText("图片没传上")
        page.findViewById<android.view.View>(R.id.ivSelectImage).performClick()
        page.pickImage()

        page.findViewById<TextView>(R.id.tvSend).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送失败" }
        assertFalse(page.isFinishing)
        val newest = runBlocking { BbsRepository.bbsApi.getDiscussList(0).dataSafe!!.first() }
        // The newest post is not this text, so the failed upload stopped the post from being
        // created.
        assertFalse(newest.content == "图片没传上")
    }
}
