/*
 * Tests the app's update flow, with the system's part played by hand. explainAndAnswer taps the
 * right button of the app's explanation dialog, then answers the permission request this caused,
 * granting or refusing it. finishDownload stands in for the download manager: it sets the status
 * of the one queued request, fetches the file itself on success and broadcasts completion. The
 * tests cover an update offered when the main screen starts, through to the install intent; the
 * optional and forced offer dialogs with a failed download; and a refused permission leading to
 * the app's settings page.
 */
package com.beltevan.phone.android.update

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.beltevan.phone.android.utils.permission.GetPermissionDialog
import com.beltevan.phone.android.utils.permission.getPermissionFromActivity
import com.daodan.daodanapp.R
import com.prinerel.platform.update.ApkInfo
import com.prinerel.platform.update.ApkUpdateApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.provider.Settings
import android.view.View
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(AppTestRunner::class)
class UpdateTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun FragmentActivity.explainAndAnswer(granted: Boolean) {
        // The explanation dialog is added by a posted transaction, and exactly one must be
        // present.
        ShadowLooper.idleMainLooper()
        supportFragmentManager.fragments.filterIsInstance<NewTextDialog>().single()
            .requireView().findViewById<View>(R.id.rightButton).performClick()
        ShadowLooper.idleMainLooper()
        // The permission request is made only after the explanation is accepted.
        val request = shadowOf(this).lastRequestedPermission
        // Granting in the shadow first makes later permission checks agree with the answer given.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Every requested permission gets the same answer.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
    }

    private fun downloadId(): Long {
        // Takes the first download in the manager, since the tests queue only one.
        val cursor = downloads.query(DownloadManager.Query())
        assertTrue(cursor.moveToFirst())
        return cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
    }

    /** Does the system's part: downloads the file when status is successful, marks the download ended and tells the app. */
    private fun finishDownload(status: Int): Long {
        val id = downloadId()
        // The shadow request holds the status, URI and destination the app gave.
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        request.status = status
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Fetches the file from the request URI and writes it where the app expects the
            // download.
            File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        }
        // The completion broadcast is how the app learns the download ended, whether it succeeded
        // or failed.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        ShadowLooper.idleMainLooper()
        return id
    }

    @Test
    fun theUpdateOfferAsksForStorageDownloadsTheApkAndInstallsIt() {
        // An installed version of 1.0.0 is older than the 1.1.0 the server offers, so the main
        // screen shows an offer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0"
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The main screen is opened the way the app navigates to it, from a plain launcher.
        MainNavigator.navigate(launcher)
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The offer appears after the version check returns from the server.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Storage was not granted yet, so accepting the offer first explains, then asks, and the
        // answer here is yes.
        activity.explainAndAnswer(granted = true)
        waitUntil { shadowOf(downloads).requestCount == 1 }
        // The download must ask for the APK of the offered version.
        assertEquals("https://h5.app.example/download/app-1.1.0.apk",
            shadowOf(shadowOf(downloads).getRequest(downloadId())).uri.toString())

        finishDownload(DownloadManager.STATUS_SUCCESSFUL)
        // On success the app starts the package installer view for the APK.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun aForcedOfferStaysOpenAnOptionalOneClosesAndAFailedDownloadIsToasted() {
        // Granting storage up front means no explanation dialog comes between the offer and the
        // download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val apk = ApkInfo("1.1.0", "", "https://h5.app.example/download/app-1.1.0.apk", "", "修复", "")
        ApkUpdateApi.showUpdate(activity, apk, false)
        val optional = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button of an optional offer closes it.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(optional.isShowing)

        ApkUpdateApi.showForcedUpdate(activity, apk)
        val forced = ShadowDialog.getLatestDialog() as AlertDialog
        // A forced offer must ignore back presses and must stay open after its download starts.
        forced.onBackPressed()
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(downloads).requestCount == 1 }
        assertTrue(forced.isShowing)
        // A failed download leaves the forced offer open and shows a failure toast.
        finishDownload(DownloadManager.STATUS_FAILED)
        assertEquals("下载失败请重新下载", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPermissionIsExplainedThenRequestedAndARefusalGuidesToTheSettings() {
        // The first round refuses the camera permission and the second grants it, and each result
        // is collected as the permission call returns.
        val results = mutableListOf<Boolean>()
        repeat(2) {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The permission call suspends until answered, so it runs in a coroutine on the main
            // dispatcher while the test answers.
            GlobalScope.launch(Dispatchers.Main) { results += getPermissionFromActivity(activity, Manifest.permission.CAMERA, true) }
            activity.explainAndAnswer(granted = it == 1)
            if (it == 0) {
                // After a refusal the app shows a dialog whose setting button opens the system
                // settings for this app.
                activity.supportFragmentManager.fragments.filterIsInstance<GetPermissionDialog>().single()
                    .requireView().findViewById<View>(R.id.settingButton).performClick()
                val settings = shadowOf(app).nextStartedActivity
                assertTrue(settings.action!!.startsWith("android.settings."))
                assertEquals("package:" + app.packageName, settings.dataString)
            }
            // Waits for this round's result before the next round starts.
            waitUntil { results.size == it + 1 }
        }
        // Refused first, then granted.
        assertEquals(listOf(false, true), results)
    }
}
