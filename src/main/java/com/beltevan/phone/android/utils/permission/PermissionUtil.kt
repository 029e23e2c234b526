/*
 * Checks and requests single runtime permissions from coroutines. The public functions switch to
 * the main thread and hand off to checkAndRequestPermission, which returns true at once when
 * checkPermission passes. Otherwise it shows an explanation dialog, waits for its confirm button,
 * and then asks the system through RxPermissions. When the system request is denied and guide is
 * set, a GetPermissionDialog keeps the coroutine suspended until one of its buttons resumes it
 * with false.
 */
@file:JvmName("PermissionUtil")

package com.beltevan.phone.android.utils.permission

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.daodan.daodanapp.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * On Gionee devices the permission is always checked directly. Elsewhere, any SDK below M counts
 * as granted, so on API 22 this returns true without a check; from M on, it is true only when
 * checkSelfPermission reports granted. An exception leaves result false.
 */
fun checkPermission(context: Context, permission: String): Boolean {
    var result = false
    val isGionee = Build.MANUFACTURER.equals("GIONEE", ignoreCase = true)
    try {
        result = if (isGionee) {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        } else {
            !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED)
        }
    } catch (e: Exception) {
        // a failed check counts as not granted
    }
    return result
}

@SuppressLint("CheckResult")
private suspend fun doRequestPermission(
    permission: String,
    guide: Boolean,
    rxPermissions: RxPermissions,
    fragmentManager: FragmentManager
) = suspendCancellableCoroutine<Boolean> { cont ->
    if (fragmentManager.isStateSaved) {
        // Once the fragment manager has saved its state, no dialog may be shown, so the request is
        // skipped and reported as denied.
        cont.resume(false)
    } else {
        // For each emitted result, a guide dialog Builder is prepared whose callback resumes with
        // false and dismisses the dialog, whichever button was pressed.
        rxPermissions.requestEach(permission)
            .subscribe { result ->
                val params = GetPermissionDialog.Builder().apply {
                    this.permission = permission
                    onClickButton = { dialog ->
                        cont.resume(false)
                        dialog.dismiss()
                    }
                }
                when {
                    // If result.granted is false and guide is set, the coroutine stays suspended until a
                    // guide dialog button resumes it.
                    result.granted -> cont.resume(true)
                    guide -> params.build().show(fragmentManager, null)
                    else -> cont.resume(false)
                }
            }
    }
}

suspend fun getPermissionFromFragment(fragment: Fragment, permission: String, guide: Boolean): Boolean {
    // A fragment with no context or fragment manager yields false before any dialog or request.
    val context = fragment.context ?: return false
    val fragmentManager = fragment.fragmentManager ?: return false
    return withContext(Dispatchers.Main) {
        val rxPermissions = RxPermissions(fragment)
        checkAndRequestPermission(
            permission,
            guide,
            rxPermissions,
            fragmentManager,
            context
        )
    }
}

suspend fun getPermissionFromActivity(activity: FragmentActivity, permission: String, guide: Boolean): Boolean {
    return withContext(Dispatchers.Main) {
        val rxPermissions = RxPermissions(activity)
        // The application context is used only for the permission check; dialogs go through the
        // activity's support fragment manager.
        val fragmentManager = activity.supportFragmentManager
        checkAndRequestPermission(
            permission,
            guide,
            rxPermissions,
            fragmentManager,
            activity.applicationContext
        )
    }
}

private suspend fun checkAndRequestPermission(
    permission: String,
    guide: Boolean,
    rxPermissions: RxPermissions,
    fragmentManager: FragmentManager,
    context: Context
): Boolean {
    return withContext(Dispatchers.Main) {
        if (checkPermission(context, permission)) {
            true
        } else {
            // The system request waits until the explanation is confirmed. Its Boolean result is
            // not used, so a permission with no PermissionInfo entry goes straight to the system
            // request.
            showPermissionExplainDialog(context, permission, fragmentManager)
            doRequestPermission(permission, guide, rxPermissions, fragmentManager)
        }
    }
}

private suspend fun showPermissionExplainDialog(
    context: Context,
    permission: String,
    fragmentManager: FragmentManager
): Boolean {
    return suspendCancellableCoroutine { cont ->
        val info = PermissionInfo.values()
            .firstOrNull { it.permission == permission }

        if (info == null) {
            // A permission with no PermissionInfo entry gets no explanation and resumes with false
            // at once.
            cont.resume(false)
        } else {
            val dialog = NewTextDialog.Builder().apply {
                title = info.alias
                message = info.explainText
                rightButtonText = context.getString(R.string.common_dialog_action_confirm)
                isCancellable = false
                rightButtonClickListener = View.OnClickListener {
                    cont.resume(true)
                }
            }.build()
            try {
                dialog.show(fragmentManager, null)
            } catch (e: Exception) {
                // If show throws, the error reaches the awaiting caller instead of leaving it
                // suspended.
                cont.resumeWithException(e)
            }
        }
    }
}
