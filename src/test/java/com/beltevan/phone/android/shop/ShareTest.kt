/*
 * Checks sharing from an article detail screen opened through the router. The share icon shows a
 * dialog fragment tagged shareDialog, and tapping either share target must send and remove it. A
 * second test pins how ShareHelper.buildShareUrl forms links from the configured H5 base: fixed
 * paths for articles, courses and videos, and a shared page with query parameters for any other
 * type.
 */
package com.beltevan.phone.android.shop

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.support.share.ShareDialogFragment
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class ShareTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun sharingToFriendsOrMomentsSendsAndClosesTheDialog() {
        val activity = routeTo(ArticleDetailActivity::class.java, ARouter.getInstance().build("/article/articleDetail").withInt("id", 1)).get()
        for (target in listOf(R.id.llWeChatFriend, R.id.llWeChatMoments)) {
            activity.findViewById<ImageView>(R.id.ivShare).performClick()
            // The dialog fragment is added by a posted transaction, so the looper must run before
            // the fragment can be found by its tag.
            ShadowLooper.idleMainLooper()
            val dialog = activity.supportFragmentManager.findFragmentByTag("shareDialog") as ShareDialogFragment
            dialog.requireView().findViewById<View>(target).performClick()
            // Dismissal is also posted; without this idle the fragment would still be found.
            ShadowLooper.idleMainLooper()
            assertTrue(activity.supportFragmentManager.findFragmentByTag("shareDialog") == null)
        }
    }

    @Test
    fun theShareUrlHasAFixedPathPerTypeAndTheSharePageOtherwise() {
        val h5 = EnvironmentConfig.BASE_H5_URL
        assertEquals("$h5/article/detail?id=1", ShareHelper.buildShareUrl("article", 1))
        assertEquals("$h5/course/detail?id=3", ShareHelper.buildShareUrl("course", 3))
        assertEquals("$h5/video/detail?id=2", ShareHelper.buildShareUrl("video", 2))
        // A type with no fixed path, here book, goes to the shared page with the type and id as
        // query parameters.
        assertEquals("$h5/app/share/detail?from=exampleedu_android&type=book&id=7", ShareHelper.buildShareUrl("book", 7))
    }
}
