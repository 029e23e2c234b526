/*
 * Asks for camera permission, then scans a QR code with the camera view and returns the decoded
 * text to the caller as the "scanResult" extra with RESULT_OK, or RESULT_CANCELED on refusal or
 * back press. onCreate waits for the permission coroutine before it inflates the layout, so the
 * reader view exists only after a grant. onResume recomputes the beep and vibration flags and
 * prepares the shared MediaPlayer, which onQRCodeRead plays through beepAndVibrate and onDestroy
 * releases. The options menu toggles the torch, and onResume puts that menu item back to off.
 */
package com.beltevan.phone.android.business.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.utils.permission.getPermissionFromActivity
import java.io.IOException
import kotlinx.coroutines.launch

@Route(path = "/main/qrCodeScan")
class QRCodeScanActivity : BaseActivity(), QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Recomputed on every onResume and false when there is no AudioManager or the ringer is silent
     * or vibrate-only.
     */
    private var beepEnabled = false
    private var vibrateEnabled = false
    /**
     * Stays null until initBeep loads the raw beep, and goes back to null if loading fails, so
     * beepAndVibrate then plays no sound.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Held so onResume can reset the flash item, and null until onCreateOptionsMenu runs.
     */
    private var optionsMenu: Menu? = null

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private val completionListener =
        MediaPlayer.OnCompletionListener { player -> player.seekTo(0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set only after a grant, so before that no reader view exists.
        lifecycleScope.launch {
            val granted = getPermissionFromActivity(
                this@QRCodeScanActivity,
                Manifest.permission.CAMERA,
                true
            )
            if (granted) {
                initView()
            } else {
                // On denial the activity closes without ever inflating its layout.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun initView() {
        setContentView(R.layout.activity_qrcode_scan)

        initScanner()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_scan_flash, menu)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.flash) {
            val checked = item.isChecked
            // The checked state stands for the torch state, so an unchecked item becomes checked,
            // gets the on icon and turns the torch on, and the reverse turns it off.
            item.isChecked = !checked
            if (!checked) {
                item.setIcon(R.drawable.ic_scan_flash_on)
                // The safe call skips the torch when the layout is not inflated yet and the lookup
                // returns null.
                findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)?.setTorchEnabled(true)
            } else {
                item.setIcon(R.drawable.ic_scan_flash_off)
                findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)?.setTorchEnabled(false)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        beepEnabled = true
        val audioService = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioService == null || audioService.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false
        }
        initBeep()
        vibrateEnabled = true

        // reset flash status
        if (optionsMenu != null) {
            // The item is set to unchecked with the off icon, so the next tap takes the on branch
            // of onOptionsItemSelected.
            val item = optionsMenu?.findItem(R.id.flash)
            if (item != null) {
                item.setIcon(R.drawable.ic_scan_flash_off)
                item.isChecked = false
            }
        }
    }

    private fun initBeep() {
        if (beepEnabled) {
            // The player is built once and reused on later resumes.
            if (mediaPlayer == null) {
                volumeControlStream = AudioManager.STREAM_MUSIC
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer?.setOnCompletionListener(completionListener)
                // A raw resource is read by descriptor, offset and length because it sits inside
                // the package file.
                val file = resources.openRawResourceFd(R.raw.beep)
                try {
                    mediaPlayer?.setDataSource(
                        file.fileDescriptor,
                        file.startOffset,
                        file.length
                    )
                    file.close()
                    mediaPlayer?.setVolume(0.1f, 0.1f)
                    mediaPlayer?.prepare()
                } catch (e: IOException) {
                    // Dropping the player makes beepAndVibrate skip the sound instead of using an
                    // unprepared player.
                    mediaPlayer = null
                }
            }
        }
    }

    /** use QRCodeReaderView to show scannerView  */
    private fun initScanner() {
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
            .setOnQRCodeReadListener(this)
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
            .setQRDecodingEnabled(true)
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
            .setAutofocusInterval(2000L)
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
            .setTorchEnabled(false)
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView).setFrontCamera()
        // Of the two camera calls, the back camera is the one set last.
        findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView).setBackCamera()
    }

    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
        // A null text is ignored and scanning goes on.
        if (text != null) {
            beepAndVibrate()
            // 3s 内不在检测
            findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
                .setQRDecodingEnabled(false)
            findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView)
                .postDelayed(
                    { findViewById<QRCodeReaderView>(ViewIds.qrCodeReaderView).setQRDecodingEnabled(true) },
                    3000
                )
            // The decoded text goes back to the caller under the key "scanResult" before the
            // activity finishes.
            val intent = Intent()
            intent.putExtra("scanResult", text)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun beepAndVibrate() {
        if (beepEnabled && mediaPlayer != null) {
            // completionListener rewinds to the start after each play, so every scan plays the
            // whole beep.
            mediaPlayer?.start()
        }
        // The vibration lasts 200 ms, and vibrateEnabled is set to true on every resume.
        if (vibrateEnabled) {
            (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(200)
        }
    }

    override fun onBackPressed() {
        // The canceled result is set before super, so the caller gets RESULT_CANCELED when the
        // activity closes.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        // Setting it to null lets a later initBeep build a fresh player.
        mediaPlayer = null
        super.onDestroy()
    }
}
