/*
 * Drives the app's link router from a bare launcher activity and checks where each kind of link
 * lands. An app-scheme link must start its mapped screen, with its query parameters passed as
 * string extras after percent-decoding. A web link must start the web page screen, which is then
 * built from that same intent so its back key and file chooser can be exercised. The
 * account-cancel test logs in, confirms the dialog and inspects the chat page URL built from the
 * stored user. The test server is started once for the class, before any test runs.
 */
package com.beltevan.phone.android.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.beltevan.phone.android.business.course.pdf.PreviewPdfActivity
import com.beltevan.phone.android.business.mine.more.MineMoreActivity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.loginAs
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(AppTestRunner::class)
class WebPagesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * A plain activity set up once per test instance. Links are jumped from it, and its shadow
     * records the intents they start.
     */
    private val launcher: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun appLinksOpenTheirRouteWithExtras() {
        // The pdfUrl value is percent-encoded in the link, so the extra checked below must be its
        // decoded form; the non-ASCII title must arrive unchanged.
        JumpManager.jump(launcher, "sampleapp://app.example/course/previewPdf?pdfUrl=https%3A%2F%2Fh5.app.example%2Fa.pdf&pdfTitle=讲义")
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(PreviewPdfActivity::class.java.name, intent.component!!.className)
        assertEquals("https://h5.app.example/a.pdf", intent.getStringExtra("pdfUrl"))
        assertEquals("讲义", intent.getStringExtra("pdfTitle"))
    }

    @Test
    fun webLinksOpenTheWebPageWhereBackWalksItsHistoryAndFileInputsOpenTheChooser() {
        val url = "https://h5.app.example/api/school/core/html?key=app:about"
        JumpManager.jump(launcher, url)
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent, so the page loads exactly what the router asked for.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // When the web view reports history, back must step it back once and leave the activity
        // running.
        shadowOf(webView).setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        var chosen: Array<Uri>? = null
        // Calls the page's chrome client directly with null chooser params. The activity must
        // answer by starting a system chooser for a result, and the callback stores whatever it
        // receives in chosen.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val file = File(activity.cacheDir, "doc.txt").apply { writeText("x") }
        // Delivers a real file's Uri as the chooser result, which must reach the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertArrayEquals(arrayOf(Uri.fromFile(file)), chosen)

        // Without history, the same back key finishes the page.
        shadowOf(webView).setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelAccountLeadsToTheCustomerServiceChatWithTheUsersIdAndNick() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        loginAs("13800138000")
        val activity = Robolectric.buildActivity(MineMoreActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvCancelAccount).performClick()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.fragments.filterIsInstance<NewTextDialog>().single()
            .requireView().findViewById<View>(R.id.rightButton).performClick()
        // The chat page is started asynchronously after confirming, so the test waits for an
        // intent to appear before taking it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, chat.component!!.className)
        val page = Uri.parse(chat.getStringExtra("url"))
        assertEquals("ykf-webchat.7moor.com", page.host)
        val me = UserManager.getMeEntity()!!
        assertEquals(me.id.toString(), page.getQueryParameter("clientId"))
        // otherParams is decoded once more here and must contain the nick as a quoted string,
        // while clientId carries the user's numeric id.
        assertTrue(Uri.decode(page.getQueryParameter("otherParams"))!!.contains("\"${me.nick}\""))
    }
}
