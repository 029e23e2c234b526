/*
 * Shows the new-version dialog. On confirmation it asks the app's PermissionRequester for storage
 * permission, then hands the download to ApkDownloader. The context, config and requester are
 * module-wide static state; the requester and download config are read only when the button is
 * tapped.
 */
package com.prinerel.platform.update

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.prinerel.platform.update.util.Notifier

/**
 * Entry point of the in-app update module. Call init, setConfig and setPermissionRequester once
 * from the Application, then showUpdate / showForcedUpdate when a new version is found.
 */
object ApkUpdateApi {

    /**
     * Volatile so that values set on one thread are seen by callbacks running on another.
     */
    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var config: UpdateConfig? = null

    @Volatile
    private var permissionRequester: PermissionRequester? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
        // Notifier gets the same context, so the module's toasts start working from here.
        Notifier.appContext = context.applicationContext
    }

    @JvmStatic
    fun setConfig(config: UpdateConfig) {
        this.config = config
    }

    /**
     * Without a requester every update attempt is treated as refused.
     */
    @JvmStatic
    fun setPermissionRequester(requester: PermissionRequester) {
        permissionRequester = requester
    }

    @JvmStatic
    fun showForcedUpdate(activity: FragmentActivity, apkInfo: ApkInfo): Boolean =
        showUpdate(activity, apkInfo, true)

    /**
     * Shows the update dialog. A forced dialog cannot be cancelled and stays open after
     * "立即更新". Returns true when the dialog was shown, false when the activity is finishing or
     * destroyed.
     */
    @JvmStatic
    fun showUpdate(activity: FragmentActivity, apkInfo: ApkInfo, isForced: Boolean): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // Falls back to the activity's application context when init was never called, so toasts
        // still show.
        if (appContext == null) {
            init(activity)
        }
        // Without a config, the title starts directly with the fixed text.
        val appName = config?.appName.orEmpty()
        val builder = AlertDialog.Builder(activity)
            .setTitle("${appName}发现新版本 ${apkInfo.versionName}")
            .setMessage(apkInfo.updateLog)
            .setCancelable(!isForced)
            // The listener is set after show() so the button can keep a forced dialog open.
            .setPositiveButton("立即更新", null)
        if (!isForced) {
            builder.setNegativeButton("以后再说") { dialog, _ -> dialog.dismiss() }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(!isForced)
        // getButton returns null until the dialog is shown.
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // A forced dialog stays up, so every tap asks again; ApkDownloader reuses a download
            // that is already running for the same file.
            if (!isForced) {
                dialog.dismiss()
            }
            requestAndDownload(activity, apkInfo)
        }
        return true
    }

    private fun requestAndDownload(activity: FragmentActivity, apkInfo: ApkInfo) {
        val requester = permissionRequester
        if (requester == null) {
            Notifier.showToast("存储权限获取失败")
            return
        }
        requester.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted ->
            if (granted) {
                // appContext is normally set by init or showUpdate; the activity's context covers
                // any remaining case.
                val context = appContext ?: activity.applicationContext
                // Without setConfig, the file is named "update_<version>.apk" and the notification
                // has an empty title.
                ApkDownloader(context).download(apkInfo, config ?: UpdateConfig("update", ""))
            } else {
                Notifier.showToast("存储权限获取失败")
            }
        }
    }
}
