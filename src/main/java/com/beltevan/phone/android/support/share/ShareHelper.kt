/*
 * Builds share links, shows the share picker dialog, and sends WeChat share requests. Callers
 * usually get a URL from buildShareUrl and open the picker with showShareDialog. The picker
 * callbacks then call shareTo with a ShareMedia and a platform. shareTo turns the media into a
 * WXMediaMessage with the launcher icon as its thumbnail and sends it through the WeChat API
 * obtained from WeChatManager.
 */
package com.beltevan.phone.android.support.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.WeChatManager
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.utils.BitmapUtils
import com.beltevan.phone.android.utils.appendParamsIfAbsent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

object ShareHelper {
    fun buildShareUrl(type: String, shareId: Int): String {
        // Three known types map to fixed detail paths. For example, ("course", 5) gives
        // BASE_H5_URL + "/course/detail?id=5".
        return when (type) {
            "course" -> "${EnvironmentConfig.BASE_H5_URL}/course/detail?id=$shareId"
            "article" -> "${EnvironmentConfig.BASE_H5_URL}/article/detail?id=$shareId"
            "video" -> "${EnvironmentConfig.BASE_H5_URL}/video/detail?id=$shareId"
            else -> {
                // Any other type goes to the generic share page. For example, ("live", 5) yields
                // ".../app/share/detail?from=exampleedu_android&type=live&id=5". The parameters
                // are appended only if the base URL lacks them.
                val params = mapOf(
                        "from" to "exampleedu_android",
                        "type" to type,
                        "id" to shareId
                )
                appendParamsIfAbsent("${EnvironmentConfig.BASE_H5_URL}/app/share/detail", params)
            }
        }
    }

    fun showShareDialog(fragmentManager: FragmentManager,
                        clickWeChatMoments: () -> Unit,
                        clickWeChatFriend: () -> Unit) {
        val tag = "shareDialog"
        // Any dialog still shown under the same tag is removed in the same transaction that shows
        // the new one, so at most one picker is attached at a time.
        val preFragment = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        preFragment?.let {
            transaction.remove(it)
        }
        val shareDialog = ShareDialogFragment()
        shareDialog.momentsClickListener = clickWeChatMoments
        shareDialog.friendClickListener = clickWeChatFriend
        shareDialog.show(transaction, tag)
    }

    private fun shareToWeChat(context: Context, shareMedia: ShareMedia, scene: Int) {
        val message = buildMessage(shareMedia, context)
        val req = SendMessageToWX.Req().apply {
            val wxLogo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            // The launcher icon is scaled to a 120 by 120 thumbnail. The full-size decode is
            // recycled right after, because only the scaled copy is used.
            val thumbBmp = Bitmap.createScaledBitmap(wxLogo, 120, 120, true)
            wxLogo.recycle()
            message.thumbData = BitmapUtils.toByteArray(thumbBmp, true)
            // The current time in milliseconds serves as the request's transaction id, so requests
            // sent at different milliseconds get different ids.
            transaction = System.currentTimeMillis().toString()
            this.message = message
            this.scene = scene
        }
        WeChatManager.obtain(context).api.sendReq(req)
    }

    fun shareTo(context: Context, shareMedia: ShareMedia, socializePlatform: SocializePlatform) {
        when (socializePlatform) {
            // WEIXIN sends to a chat session (a friend) and WEIXIN_CIRCLE to the timeline
            // (moments). Every other platform throws NotImplementedError.
            SocializePlatform.WEIXIN -> {
                shareToWeChat(context, shareMedia, SendMessageToWX.Req.WXSceneSession)
            }
            SocializePlatform.WEIXIN_CIRCLE -> {
                shareToWeChat(context, shareMedia, SendMessageToWX.Req.WXSceneTimeline)
            }
            else -> {
                throw NotImplementedError()
            }
        }
    }

    private fun buildMessage(shareMedia: ShareMedia, context: Context): WXMediaMessage {
        val message = WXMediaMessage()
        message.title = shareMedia.title
        // ShareContent becomes a web page with a URL and description. ShareImageMedia takes its
        // media object from buildImageObject.
        when (shareMedia) {
            is ShareContent -> {
                val webPage = WXWebpageObject()
                webPage.webpageUrl = shareMedia.url
                message.description = shareMedia.description
                message.mediaObject = webPage
                return message
            }
            is ShareImageMedia -> {
                message.mediaObject = buildImageObject(shareMedia, context)
            }
        }
        return message
    }

    private fun buildImageObject(shareImageMedia: ShareImageMedia, context: Context): WXImageObject? {
        shareImageMedia.image.load()
        return null
    }
}
