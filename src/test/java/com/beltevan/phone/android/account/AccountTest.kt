/*
 * Robolectric tests of the account screens against a test server that is started once per class:
 * the profile page, changing the phone by SMS code, and the settings page. Each test logs in
 * through loginAs and opens a screen by its ARouter route with open. It drives views by id, then
 * polls server-backed results with waitUntil before asserting on UserManager and the latest toast.
 */
package com.beltevan.phone.android.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.mine.info.UserInfoActivity
import com.beltevan.phone.android.business.mine.more.MineMoreActivity
import com.beltevan.phone.android.business.mine.phone.PhoneEditActivity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.loginAs
import com.beltevan.phone.android.testing.pickImage
import com.beltevan.phone.android.testing.smsCode
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.beltevan.phone.android.view.ClearEditText
import com.beltevan.phone.android.view.UserCenterItemView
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(AppTestRunner::class)
class AccountTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Navigates from a bare launcher activity so the real route table picks the target. It then
     * checks that class and builds it with the routed intent and its extras.
     */
    private fun <T : Activity> open(route: String, type: Class<T>): T {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build(route).navigation(launcher)
        // Robolectric records the started intent instead of launching it.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun FragmentActivity.confirmDialog() {
        // Runs pending main-thread work so the dialog fragment is attached and laid out.
        ShadowLooper.idleMainLooper()
        val dialog = supportFragmentManager.fragments.filterIsInstance<NewTextDialog>().last()
        // Checks that the message view's width plus twice the dialog's left padding equals 300 dp
        // in pixels, e.g. 600 at density 2.0.
        assertEquals((300 * resources.displayMetrics.density).toInt(), dialog.requireView().findViewById<View>(R.id.messageView).width + 2 * dialog.requireView().paddingLeft)
        dialog.requireView().findViewById<View>(R.id.rightButton).performClick()
    }

    @Test
    fun profileShowsTheUserSavesEditsAndUploadsANewAvatar() {
        loginAs("13700000001")
        val activity = open("/mine/userInfo", UserInfoActivity::class.java)
        assertEquals("用户0001", activity.findViewById<EditText>(R.id.etNick).text.toString())
        assertEquals("13700000001", activity.findViewById<TextView>(R.id.etPhoneInput).text.toString())

        activity.findViewById<ImageView>(R.id.ivAvatar).performClick()
        val image = activity.pickImage()
        // The upload is asynchronous, so the test waits until the profile holds a .png avatar url
        // before fetching it.
        waitUntil { UserManager.getMeEntity()!!.avatar_url?.endsWith(".png") == true }
        assertArrayEquals(image, URL(UserManager.getMeEntity()!!.avatar_url).readBytes())

        activity.findViewById<EditText>(R.id.etNick).setText("新昵称")
        activity.findViewById<RadioGroup>(R.id.rgGender).check(R.id.rbFemale)
        activity.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("新昵称", UserManager.getMeEntity()!!.nick)
        // Choosing rbFemale is stored as gender 2.
        assertEquals(2, UserManager.getMeEntity()!!.gender)
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun profileClosesWhenLoggedOut() {
        // Without loginAs, the profile screen finishes itself during setup.
        assertTrue(open("/mine/userInfo", UserInfoActivity::class.java).isFinishing)
    }

    @Test
    fun changePhoneRefusesAWrongCodeThenChangesThePhone() {
        loginAs("13700000002")
        val activity = open("/mine/phoneEdit", PhoneEditActivity::class.java)
        assertEquals("13700000002", activity.findViewById<ClearEditText>(R.id.etOldPhoneInput).text.toString())
        activity.findViewById<ClearEditText>(R.id.etNewPhoneInput).setText("13700000003")
        activity.findViewById<TextView>(R.id.tvGetSmsCode).performClick()
        // The test waits for the send button to disable before it enters a code.
        waitUntil { !activity.findViewById<TextView>(R.id.tvGetSmsCode).isEnabled }

        activity.findViewById<ClearEditText>(R.id.etSmsCodeInput).setText("000000x")
        activity.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("13700000002", UserManager.getMeEntity()!!.phone)

        Thread.sleep(500) // the button takes one click in 500 ms
        activity.findViewById<ClearEditText>(R.id.etSmsCodeInput).setText(smsCode("13700000003", GetSmsPara.GET_SMS_TYPE_CHANGE_PHONE))
        activity.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("13700000003", UserManager.getMeEntity()!!.phone)
    }

    @Test
    fun settingsOpenPagesClearTheCacheShowTheVersionAndLogOut() {
        loginAs("13800138002")
        // 4096 bytes in the cache folder make the reported cache size non-zero before clearing.
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk").apply { writeBytes(ByteArray(4096)) }
        val activity = open("/mine/more", MineMoreActivity::class.java)
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // The version row shows "v" followed by the package's versionName.
        assertEquals("v$version", activity.findViewById<UserCenterItemView>(R.id.itemVersion).contentText.toString())
        // Each row must start WebViewActivity with a url ending in key=app:<key>.
        for ((item, key) in listOf(R.id.itemPrivacyPolicy to "privacy_policy", R.id.itemUserAgreement to "use_agreement", R.id.itemAbout to "about")) {
            activity.findViewById<View>(item).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertTrue(page.getStringExtra("url")!!.endsWith("key=app:$key"))
        }

        val cache = activity.findViewById<UserCenterItemView>(R.id.itemClearCache)
        // The cache size is filled in asynchronously, so the test waits for it before reading it.
        waitUntil { cache.contentText != null }
        val before = cache.contentText.toString()
        activity.findViewById<View>(R.id.itemClearCache).performClick()
        activity.confirmDialog()
        // Waits both for the success toast and for the size text to differ from the value read
        // before clearing.
        waitUntil { ShadowToast.getTextOfLatestToast() == "缓存清除成功" && cache.contentText.toString() != before }
        assertFalse(junk.exists())

        // Logout takes effect at once: no wait comes before these checks, and both account-only
        // buttons are hidden.
        activity.findViewById<View>(R.id.tvLogout).performClick()
        assertFalse(UserManager.isLogin())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvLogout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvCancelAccount).visibility)
    }
}
