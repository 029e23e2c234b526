/*
 * Settings-style screen with links to policy pages, cache clearing, the version label and account
 * actions. initView wires each row's click handler and then fills in the cache size, the version
 * and the visibility of the login buttons. Clearing the cache runs as one coroutine. A confirm
 * dialog suspends it until a button is pressed, the delete then runs on the IO dispatcher, and on
 * success the size is recomputed. The logout and cancel-account buttons are shown only while
 * UserManager.isLogin is true.
 */
package com.beltevan.phone.android.business.mine.more

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import com.beltevan.phone.android.utils.AppNameUtil
import com.beltevan.phone.android.utils.CacheUtils
import kotlinx.android.synthetic.main.activity_mine_more.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lib.kit.ui.toast.ToastUtils
import kotlin.coroutines.resume

@Route(path = "/mine/more")
class MineMoreActivity : BaseActivity() {
    private fun initView() {
        itemPrivacyPolicy.setOnClickListener {
            JumpManager.jump(this, "https://api.school.example/api/school/core/html?key=app:privacy_policy")
        }
        itemUserAgreement.setOnClickListener {
            JumpManager.jump(this, "https://api.school.example/api/school/core/html?key=app:use_agreement")
        }
        itemAbout.setOnClickListener {
            WebViewActivity.start(
                this,
                "https://api.school.example/api/school/core/html?key=app:about"
            )
        }

        itemClearCache.setOnClickListener {
            startClearCache()
        }

        // Visibility is recomputed right after logout, so both account buttons hide at once
        // without reopening the screen.
        tvLogout.setOnClickListener {
            UserManager.logout()
            updateLoginButtons()
        }

        tvCancelAccount.setOnClickListener {
            showCancelAccountDialog()
        }

        updateCacheSize()
        showAppVersion()
        updateLoginButtons()
    }

    /**
     * Nothing is deleted here; the confirm button only opens the customer service page through
     * CustomerServicesNavigate.
     */
    private fun showCancelAccountDialog() {
        val dialog = NewTextDialog.Builder().apply {
            title = "确认注销账号"
            message = "联系客服即可注销账号"
            rightButtonText = "确认"
            leftButtonText = "取消"
            rightButtonClickListener = View.OnClickListener {
                CustomerServicesNavigate.openCustomerServicesPage(this@MineMoreActivity)
            }
        }.build()
        dialog.show(supportFragmentManager, null)
    }

    /**
     * The order is confirm, then clear, then refresh the size. Declining returns before any IO
     * work starts, and a failed clear leaves the displayed size untouched.
     */
    private fun startClearCache() {
        lifecycleScope.launch {
            val confirmed = confirmClearCache()
            if (!confirmed) return@launch

            val success = clearCache()
            if (success) {
                ToastUtils.show("缓存清除成功")
                updateCacheSize()
            } else {
                ToastUtils.show("缓存清除失败")
            }
        }
    }

    private fun showAppVersion() {
        // The version name gets a "v" prefix, so 2.3.1 is shown as v2.3.1.
        itemVersion.contentText = "v${AppNameUtil.getVersionName(this)}"
    }

    /**
     * The size is computed on the IO dispatcher and written to the row back on lifecycleScope's
     * main dispatcher. The work is cancelled if the activity is destroyed first.
     */
    private fun updateCacheSize() {
        lifecycleScope.launch {
            val size = withContext(Dispatchers.IO) {
                CacheUtils.totalCacheSize(this@MineMoreActivity)
            }
            itemClearCache.contentText = size
        }
    }

    /**
     * Both values are read from isLogin at call time, so this must be called again after any
     * change of login state, as the logout handler does.
     */
    private fun updateLoginButtons() {
        tvLogout.visibility = if (UserManager.isLogin()) View.VISIBLE else View.GONE
        tvCancelAccount.visibility = if (UserManager.isLogin()) View.VISIBLE else View.GONE
    }

    /**
     * Any Exception from CacheUtils.clear becomes false, so the caller shows the failure toast
     * instead of the exception propagating.
     */
    private suspend fun clearCache():Boolean = withContext(Dispatchers.IO) {
        try {
            CacheUtils.clear(this@MineMoreActivity)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_more)
        initView()
    }

    /**
     * Turns the callback dialog into a suspending call: the coroutine resumes with true from the
     * right button and false from the left. isCancellable is false, leaving the two buttons to
     * resume it. If lifecycleScope is cancelled first, the wait is cancelled with it.
     */
    private suspend fun confirmClearCache(): Boolean = suspendCancellableCoroutine { continuation ->
        val dialog = NewTextDialog.Builder().apply {
            title = "确认清除缓存"
            rightButtonText = "确认"
            leftButtonText = "取消"
            isCancellable = false
            rightButtonClickListener = View.OnClickListener {
                continuation.resume(true)
            }
            leftButtonClickListener = View.OnClickListener {
                continuation.resume(false)
            }
        }.build()
        dialog.show(supportFragmentManager, null)
    }
}
