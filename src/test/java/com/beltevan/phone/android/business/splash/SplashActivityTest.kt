/*
 * Checks the splash screen's first-run consent dialog and its token refresh on later runs, against
 * the server started by startServer. Each test builds SplashActivity with Robolectric and steps
 * the main looper by hand, which puts the splash delay and the dialog's appearance under the
 * test's control. Consent is kept in the default MMKV store under one key. The agreed helper reads
 * that key, and the later-run tests write it before setup so the dialog is skipped. Login and user
 * state go through LoginManager and UserManager, and results that arrive in the background are
 * awaited with waitUntil.
 */
package com.beltevan.phone.android.business.splash

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.LoginBySmsPara
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.login.LoginRepository
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import lib.kit.data.json.gson.GsonHelper
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.beltevan.phone.android.utils.MmkvHelper
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class SplashActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * The dialog is shown through a fragment transaction, so the looper is idled before the
     * lookup; single fails if the dialog is missing or shown twice.
     */
    private fun privacyDialog(activity: SplashActivity): PrivacyDialogFragment {
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.fragments.filterIsInstance<PrivacyDialogFragment>().single()
    }

    /**
     * Returns false when the key was never written.
     */
    private fun agreed(activity: SplashActivity) =
        MmkvHelper.getOrCreate(activity).getDefaultStore().getBoolean("has_user_agreed_user_privacy", false)

    @Test
    fun firstRunAgreeStoresConsentThenLoadsSettingsAndLeaves() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = privacyDialog(activity)
        val content = dialog.requireView().findViewById<TextView>(R.id.tvContent).text
        assertTrue(content.contains("《用户协议》") && content.contains("《隐私政策》"))
        // Two clickable spans are expected, one for each linked agreement title.
        assertEquals(2, (content as Spanned).getSpans(0, content.length, ClickableSpan::class.java).size)

        dialog.requireView().findViewById<TextView>(R.id.btnAgree).performClick()
        assertTrue(agreed(activity))
        // The splash leaves exactly 2000 ms after agreement: it is still running at 1999 ms and
        // finishing one millisecond later.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
        // Settings load in the background after agreement, so the default area is awaited before
        // it and the province count are checked.
        waitUntil { CoreRepository.defaultArea != null }
        assertEquals("北京", CoreRepository.defaultArea!!.name)
        assertEquals(5, CoreRepository.provinces!!.size)
    }

    @Test
    fun disagreeClosesTheAppWithoutStoringConsent() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyDialog(activity).requireView().findViewById<TextView>(R.id.btnDisagree).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(agreed(activity))
    }

    @Test
    fun agreementLinksOpenTheirPagesInWebView() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val content = privacyDialog(activity).requireView().findViewById<TextView>(R.id.tvContent)
        val spans = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Clicking the spans in order and popping one started intent after each pairs every span
        // with its own url extra.
        val urls = spans.map {
            it.onClick(content)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            started.getStringExtra("url")
        }
        // The order matters: the first span must open the user agreement key and the second the
        // privacy policy key, both through the same html endpoint.
        assertEquals(
            listOf("app:use_agreement", "app:privacy_policy").map { "https://gapi.service.example/api/school/core/html?key=$it" },
            urls
        )
    }

    @Test
    fun laterRunSkipsTheDialogAndRefreshesTheToken() {
        val phone = "13900000001"
        // A real SMS login against the server yields a valid token, which is saved as a remembered
        // login before the splash is built.
        val login = runBlocking {
            val code = LoginRepository.api.sendSms(GetSmsPara(phone)).dataSafe!!.sms_code!!
            LoginRepository.api.loginBySms(LoginBySmsPara(phone, code)).dataSafe!!
        }
        LoginManager.saveLoginResponse(login, true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // Consent is written after the controller creates the activity instance but before setup,
        // so onCreate already sees it and shows no dialog.
        MmkvHelper.getOrCreate(controller.get().applicationContext).getDefaultStore()
            .putBoolean("has_user_agreed_user_privacy", true)
        val activity = controller.setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.none { it is PrivacyDialogFragment })
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
        // The token is replaced in the background; the phone check then shows that the saved user
        // was kept.
        waitUntil { UserManager.token != login.token }
        assertNotEquals(login.token, UserManager.token)
        assertEquals(phone, UserManager.getMeEntity()!!.phone)
    }

    @Test
    fun aRefusedTokenLogsTheUserOut() {
        // A token the server refuses, plus a saved user; the test passes only once the token and
        // the saved user are both cleared.
        UserManager.setToken("expired-token")
        UserManager.saveMe(GsonHelper.toJson(UserEntity(id = 1, phone = "13800138000")))
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        MmkvHelper.getOrCreate(controller.get().applicationContext).getDefaultStore()
            .putBoolean("has_user_agreed_user_privacy", true)
        controller.setup()
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        waitUntil { !UserManager.isLogin() && UserManager.getMeEntity() == null }
    }
}
