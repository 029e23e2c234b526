/*
 * Checks the network layer that ServiceLocator builds: the token is sent and a rotated one is
 * stored, a need-login reply logs out and shows the login dialog on the main thread, and failures
 * are toasted with the server's message or the no-network string. Missing declares two extra
 * endpoints used only for error cases: a path the server lacks, and an absolute URL on port 1
 * where the connection fails.
 */
package com.beltevan.phone.android.login

import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import com.daodan.daodanapp.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.LoginDialogFragment
import com.beltevan.phone.android.business.login.LoginRepository
import com.beltevan.phone.android.business.main.ui.mine.MineApi
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.loginAs
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import kotlinx.coroutines.runBlocking
import lib.platform.network.cache.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import retrofit2.http.GET
import kotlin.concurrent.thread

@RunWith(AppTestRunner::class)
class SessionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    interface Missing {
        @GET("/api/no/such")
        suspend fun call(): Any

        @GET("https://api.app.example:1/api/school/core/initSetting")
        suspend fun unreachable(): Any
    }

    @Test
    fun theTokenIsSentAndARotatedTokenIsStored() {
        loginAs("13800138000")
        val old = UserManager.token
        // The reply carries a new token, which must replace the stored one; the next call then
        // succeeds with it.
        val resp = runBlocking { LoginRepository.api.loginByToken() }
        assertEquals("success", resp.code)
        assertNotEquals(old, UserManager.token)
        assertEquals(resp.data!!.token, UserManager.token)
        val list = runBlocking { ServiceLocator.create(MineApi::class.java).myLikedArticle(0) }
        assertEquals("success", list.code)
    }

    @Test
    fun needLoginLogsOutAndShowsTheLoginDialogOnTheMainThread() {
        loginAs("13800138000")
        // Replacing the token forces the server's need-login reply on the next call.
        UserManager.setToken("expired")
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The request runs on a background thread, so the dialog can only appear if the reply
        // handler switches to the main thread.
        thread { runBlocking { ServiceLocator.create(MineApi::class.java).myLikedArticle(0) } }
        waitUntil { top.supportFragmentManager.findFragmentByTag("LoginDialog") is LoginDialogFragment }
        assertFalse(UserManager.isLogin())
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
    }

    @Test
    fun failureCodesAndHttpErrorsToastTheServersMessage() {
        // This call is not wrapped in runCatching, so a failure code must be toasted without
        // throwing; "12" is not a valid phone number.
        runBlocking { LoginRepository.api.sendSms(GetSmsPara("12")) }
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号码格式不正确" }
        // runCatching absorbs the exception from the failed call; only the toast is checked.
        runCatching { runBlocking { ServiceLocator.create(Missing::class.java).call() } }
        waitUntil { ShadowToast.getTextOfLatestToast() == "接口不存在" }
        val app = RuntimeEnvironment.getApplication()
        // With no active network, the failed call must show the no-network string instead of a
        // server message.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        runCatching { runBlocking { ServiceLocator.create(Missing::class.java).unreachable() } }
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.common_toast_no_net_error) }
    }
}
