/*
 * Opens the customer-service web chat from any Context. openCustomerServicesPage starts a
 * main-thread coroutine that asks for storage permission through the activity. On success,
 * startWebChat builds the chat URL and hands it to JumpManager; otherwise a toast is shown. The
 * URL carries the current user's id as clientId and, through buildOtherParams, a URL-encoded JSON
 * object holding the user's nickname and two fixed values. Nothing is kept between calls, and user
 * data is read again on each call.
 */
package com.beltevan.phone.android.business.service

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.appendParamsIfAbsent
import com.beltevan.phone.android.utils.permission.getPermissionFromActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CustomerServicesNavigate {

    private val baseUrl = "https://app.service.example"

    private val DEF_URL_TITLE = Uri.encode("示例应用")

    /**
     * Serialises CustomerServicesOtherParams to JSON, then URL-encodes it so the whole object
     * travels as one query value. With no user, the nickname is empty.
     */
    private fun buildOtherParams(): String {
        val nick = UserManager.getMeEntity()?.nick ?: ""
        return Uri.encode(
            GsonHelper.toJson(
                CustomerServicesOtherParams(nick, "10047572", "8000")
            )
        )
    }

    private fun startWebChat(fromUrl: String, urlTitle: String, context: Context) {
        // With no logged-in user, clientId is an empty string, not null.
        val clientId = UserManager.getMeEntity()?.id?.toString() ?: ""
        // Every query parameter goes to appendParamsIfAbsent in one map. fromUrl and urlTitle come
        // from the caller, or from baseUrl and the encoded default title.
        val targetUrl = appendParamsIfAbsent(
            "https://ykf-webchat.7moor.com/wapchat.html",
            mapOf(
                "accessId" to "YOUR_ACCESS_ID",
                "fromUrl" to fromUrl,
                "urlTitle" to urlTitle,
                "language" to "ZHCN",
                "otherParams" to buildOtherParams(),
                "clientId" to clientId
            )
        )
        JumpManager.jump(context, targetUrl)
    }

    // The web chat is opened only once storage permission has been granted.
    @JvmStatic
    fun openCustomerServicesPage(
        context: Context,
        fromUrl: String = this.baseUrl,
        urlTitle: String = this.DEF_URL_TITLE
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            // Only a FragmentActivity can request the permission. Any other Context counts as
            // denied.
            val hasPermission =
                context is FragmentActivity
                        && getPermissionFromActivity(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    true
                )
            if (hasPermission) {
                startWebChat(fromUrl, urlTitle, context)
            } else {
                ToastUtils.show("存储权限获取失败，无法进入客服页面")
            }
        }
    }
}
