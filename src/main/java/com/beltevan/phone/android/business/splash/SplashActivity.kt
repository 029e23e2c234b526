/*
 * Runs the splash screen. onCreate starts a lifecycle-bound coroutine that first makes sure
 * privacy consent is on record, then waits two seconds and moves to the main screen. Consent is
 * read from the default MMKV store. When it is missing, showPrivacyDialog suspends until the user
 * agrees, and agreeing saves the flag so later launches skip the dialog. navigateToMain refreshes
 * the login token in the background for a logged-in user, refreshes init settings, opens the main
 * screen and finishes this activity.
 */
package com.beltevan.phone.android.business.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import lib.platform.network.cache.ServiceLocator
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.login.LoginApi
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.login.LoginResponse
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.MmkvHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SplashActivity : AppCompatActivity() {

    /**
     * Created on first use, because the store needs the activity as its Context.
     */
    private val mmkvLazy = lazy {
        MmkvHelper.getOrCreate(this).getDefaultStore()
    }

    private fun getMmkv() = mmkvLazy.value

    private fun refreshToken() {
        // GlobalScope is not tied to this activity, so the request keeps running after
        // navigateToMain calls finish().
        GlobalScope.launch(Dispatchers.IO) {
            var loginResponse: LoginResponse? = null
            try {
                val loginApi = ServiceLocator.create(
                    LoginApi::class.java,
                    EnvironmentConfig.BASE_API_URL
                )
                val rsp: BaseResponse<LoginResponse> = loginApi.loginByToken()
                loginResponse = rsp.dataSafe
            } catch (e: Exception) {
                Logger.error("refreshToken fail e:${e.message}")
            }
            // Only a non-null dataSafe replaces the saved login.
            if (loginResponse != null) {
                LoginManager.saveLoginResponse(loginResponse)
            }
        }
    }

    private fun navigateToMain() {
        if (UserManager.isLogin()) {
            refreshToken()
        }
        CoreRepository.refreshInitSetting()
        MainNavigator.navigate(this)
        finish()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // lifecycleScope cancels the wait and the navigation if the activity is destroyed first.
        lifecycleScope.launch {
            if (!checkPrivacyDialog()) {
                return@launch
            }
            delay(2000)
            navigateToMain()
        }
    }

    private suspend fun checkPrivacyDialog(): Boolean {
        val hasUserAgreedUserPrivacy = getMmkv().getBoolean(
            "has_user_agreed_user_privacy",
            false
        )
        return if (hasUserAgreedUserPrivacy) {
            true
        } else {
            showPrivacyDialog()
        }
    }

    /**
     * Turns the dialog callbacks into a suspend result. Agreeing stores the flag and resumes with
     * true. Disagreeing finishes the activity without resuming, so the coroutine ends when
     * lifecycleScope is cancelled. The two link callbacks open documents and leave the dialog
     * waiting.
     */
    private suspend fun showPrivacyDialog() = suspendCancellableCoroutine<Boolean> { continuation ->
        val privacyDialog = PrivacyDialogFragment()
        privacyDialog.listener = object : PrivacyDialogFragment.PrivacyDialogListener {
            override fun onAgreed(dialogFragment: DialogFragment) {
                // The flag is written before resuming, so consent is already stored when the
                // coroutine continues.
                getMmkv().putBoolean("has_user_agreed_user_privacy", true)
                continuation.resume(true)
            }

            override fun onDisagreed(dialogFragment: DialogFragment) {
                finish()
            }

            override fun onUserAgreementClicked() {
                JumpManager.jump(
                    this@SplashActivity,
                    "https://gapi.service.example/api/school/core/html?key=app:use_agreement"
                )
            }

            override fun onPrivacyPolicyClicked() {
                JumpManager.jump(
                    this@SplashActivity,
                    "https://gapi.service.example/api/school/core/html?key=app:privacy_policy"
                )
            }
        }
        try {
            // If show throws, the exception is passed to the waiting coroutine and does not escape
            // this block.
            privacyDialog.show(supportFragmentManager, null)
        } catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }
}
