/*
 * Gates actions behind a login check, persists a login result through UserManager, and shows the
 * login dialog on the activity at the top of the app's activity stack. LoginActivity calls
 * saveLoginResponse after a successful SMS login.
 */
package com.beltevan.phone.android.business.login

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.beltevan.phone.android.application.MainApplication
import com.beltevan.phone.android.feature.user.UserManager
import lib.kit.data.json.gson.GsonHelper

object LoginManager {

    /**
     * When not logged in, only the dialog is shown, and alreadyLogin is not invoked later by this
     * method.
     */
    fun checkLogin(context: Context, alreadyLogin: (() -> Unit)) {
        if (!UserManager.isLogin()) {
            // To login
            showLoginDialog()
        } else {
            // Already login
            alreadyLogin.invoke()
        }
    }

    fun saveLoginResponse(loginResponse: LoginResponse, keepStack: Boolean = false) {
        UserManager.setToken(loginResponse.token)
        UserManager.saveMe(GsonHelper.toJson(loginResponse.mem_info))
        // 登录之后，之前活动栈清掉
        if (!keepStack) {
            MainApplication.getActivityStack()?.finishBelowTop()
        }
    }

    fun showLoginDialog() {
        val top = MainApplication.getActivityStack()?.getTopActivity()
        // A dialog is shown only when the top activity is a FragmentActivity that is not
        // finishing; otherwise nothing happens.
        if (top is FragmentActivity) {
            if (top.isFinishing) return
            val existingDialog = top.supportFragmentManager.findFragmentByTag("LoginDialog")
            val ft = top.supportFragmentManager.beginTransaction()
            // Removing any existing dialog in the same transaction that shows the new one keeps at
            // most one dialog with this tag.
            if (existingDialog != null) {
                ft.remove(existingDialog)
            }
            LoginDialogFragment().show(ft, "LoginDialog")
        }
    }
}
