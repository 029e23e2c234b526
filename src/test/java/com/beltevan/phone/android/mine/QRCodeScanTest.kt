/*
 * Checks the QR scan screen without a real camera. The scanner helper prepares the Robolectric
 * environment and opens the activity. The tests reach into QRCodeReaderView's private fields by
 * reflection, both to inspect its camera manager and to deliver a decoded text by hand. A decoded
 * text must finish the screen with that text as the result, the flash menu item must toggle its
 * checked state, and back must cancel.
 */
package com.beltevan.phone.android.mine

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.qrcode.QRCodeScanActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.startServer
import com.daodan.daodanapp.R
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.client.android.camera.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AppTestRunner::class)
class QRCodeScanTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Before routing, the helper supplies media info for every MediaPlayer data source (duration
     * 100, no preparation delay), declares a camera feature and grants the camera permission. It
     * then idles the main looper so the work queued during creation has run.
     */
    private fun scanner(): QRCodeScanActivity {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = routeTo(QRCodeScanActivity::class.java, ARouter.getInstance().build("/main/qrCodeScan")).get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Reads the private mCameraManager field through reflection; isAccessible must be set first
     * because the field is not public.
     */
    private fun QRCodeReaderView.camera(): CameraManager =
        QRCodeReaderView::class.java.getDeclaredField("mCameraManager").apply { isAccessible = true }.get(this) as CameraManager

    @Test
    fun aDecodedTextIsReturnedAsTheScanResult() {
        val activity = scanner()
        val reader = activity.findViewById<QRCodeReaderView>(R.id.qrCodeReaderView)
        // The camera must have been opened with preview camera id 0.
        assertEquals(0, reader.camera().previewCameraId)
        // The read listener is taken from its private field and called with the text and an empty
        // points array, which is how a decode reaches the activity without camera frames.
        val listener = QRCodeReaderView::class.java.getDeclaredField("mOnQRCodeReadListener").apply { isAccessible = true }.get(reader)
        (listener as QRCodeReaderView.OnQRCodeReadListener).onQRCodeRead("COURSE2024", arrayOf())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("COURSE2024", shadowOf(activity).resultIntent.getStringExtra("scanResult"))
    }

    @Test
    fun theFlashMenuTogglesTheTorchAndBackCancels() {
        val activity = scanner()
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        val flash = menu.findItem(R.id.flash)
        // onOptionsItemSelected returns true for the flash item each time, and the checked state
        // flips on every call: on after the first call, off after the second.
        assertTrue(activity.onOptionsItemSelected(flash))
        assertTrue(flash.isChecked)
        assertTrue(activity.onOptionsItemSelected(flash))
        assertFalse(flash.isChecked)
        // Pressing back without any scan must leave RESULT_CANCELED as the result.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
