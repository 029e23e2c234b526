/*
 * Exercises SMS login both in the full-screen LoginActivity and in the LoginDialogFragment that
 * LoginManager.checkLogin shows. The activity is reached by routing from a launcher, taking the
 * intent Robolectric recorded, and building LoginActivity from it. The tests cover the code
 * countdown, refusal of a blank number and a wrong code, the consent checkbox gating the login
 * button, the stored session and the jump to MainActivity. Every path ends by checking that no
 * LoadingDialogFragment is left behind.
 */
package com.beltevan.phone.android.login

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.base.LoadingDialogFragment
import com.beltevan.phone.android.business.login.LoginActivity
import com.beltevan.phone.android.business.login.LoginDialogFragment
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.smsCode
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.beltevan.phone.android.view.ClearEditText
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class LoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * True while any LoadingDialogFragment is attached, which lets the tests check that the
     * loading dialog is removed once a request ends.
     */
    private fun FragmentActivity.loading() = supportFragmentManager.fragments.any { it is LoadingDialogFragment }

    private fun openLoginActivity(): LoginActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/main/login").navigation(launcher)
        // Navigation only records a started intent on the launcher's shadow; that intent is
        // replayed to build the real LoginActivity.
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun loginActivitySendsTheCodeCountsDownAndLogsIn() {
        val activity = openLoginActivity()
        activity.findViewById<ClearEditText>(R.id.etPhoneNum).setText("13800138002")
        activity.findViewById<TextView>(R.id.tvGetSmsCode).performClick()
        // Once the code is requested, the label switches to its countdown text and the button is
        // disabled.
        waitUntil { activity.findViewById<TextView>(R.id.tvGetSmsCode).text.startsWith("重新获取(") }
        assertFalse(activity.findViewById<TextView>(R.id.tvGetSmsCode).isEnabled)
        // 61 seconds of looper time lets the whole countdown run out, so the label returns to its
        // plain text.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("重新获取", activity.findViewById<TextView>(R.id.tvGetSmsCode).text.toString())

        // smsCode supplies the code valid for that number.
        activity.findViewById<ClearEditText>(R.id.etSmsOrPassword).setText(smsCode("13800138002"))
        activity.findViewById<TextView>(R.id.tvLogin).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(UserManager.isLogin())
        assertEquals("13800138002", UserManager.getMeEntity()!!.phone)
        // A successful login finishes the activity and starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.loading())
    }

    @Test
    fun aBlankPhoneNumberIsRefusedWithoutALoadingDialog() {
        val activity = openLoginActivity()
        // A number made only of spaces counts as blank and is refused before any request, so no
        // loading dialog appears.
        activity.findViewById<ClearEditText>(R.id.etPhoneNum).setText("   ")
        activity.findViewById<TextView>(R.id.tvGetSmsCode).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.loading())
    }

    @Test
    fun loginDialogRefusesAWrongCodeAndNeedsConsentThenLogsIn() {
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With no logged-in user, checkLogin shows the dialog under the tag "LoginDialog"; the
        // empty callback is never needed here.
        LoginManager.checkLogin(top) { }
        ShadowLooper.idleMainLooper()
        val dialog = top.supportFragmentManager.findFragmentByTag("LoginDialog") as LoginDialogFragment
        val view = dialog.requireView()
        view.findViewById<ClearEditText>(R.id.etPhoneNum).setText("13800138001")
        view.findViewById<TextView>(R.id.tvGetSmsCode).performClick()
        // The code request is over once the loading dialog is gone and the button is disabled by
        // the countdown.
        waitUntil { !top.loading() && !view.findViewById<TextView>(R.id.tvGetSmsCode).isEnabled }

        view.findViewById<ClearEditText>(R.id.etSmsOrPassword).setText("000000x")
        view.findViewById<TextView>(R.id.tvLogin).performClick()
        // showedToast matches any toast shown so far, not only the latest, so a later toast cannot
        // hide this one.
        waitUntil { ShadowToast.showedToast("验证码错误") && !top.loading() }
        assertFalse(UserManager.isLogin())

        // Consent starts on, so the first tap turns it off and the button stays disabled even with
        // a valid code; the second tap turns it back on.
        view.findViewById<ImageView>(R.id.ivCheckAgree).performClick()
        view.findViewById<ClearEditText>(R.id.etSmsOrPassword).setText(smsCode("13800138001"))
        assertFalse(view.findViewById<TextView>(R.id.tvLogin).isEnabled)
        view.findViewById<ImageView>(R.id.ivCheckAgree).performClick()
        assertTrue(view.findViewById<TextView>(R.id.tvLogin).isEnabled)
        Thread.sleep(500) // the button takes one click in 500 ms
        view.findViewById<TextView>(R.id.tvLogin).performClick()
        // Success both logs in and removes the dialog from the fragment manager.
        waitUntil { UserManager.isLogin() && top.supportFragmentManager.findFragmentByTag("LoginDialog") == null }
        assertEquals(MainActivity::class.java.name, shadowOf(top).nextStartedActivity.component!!.className)
        assertFalse(top.loading())
    }
}
