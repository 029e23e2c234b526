/*
 * Share payloads and targets. ShareContent carries a link with an optional picture, title and
 * description, and ShareImageMedia carries one picture. SocializePlatform lists the two targets.
 */
package com.beltevan.phone.android.support.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * What is shared: a web page (ShareContent) or a picture (ShareImageMedia).
 */
sealed class ShareMedia(val title: String?)

class ShareContent(
    val url: String,
    val image: ShareImage?,
    title: String?,
    val description: String?
) : ShareMedia(title)

class ShareImageMedia(val image: ShareImage, title: String? = null) : ShareMedia(title)

/**
 * A picture stored at a local path.
 */
class ShareImage(private val path: String) {
    /**
     * Decodes the file on each call and returns null when it is missing or not an image.
     */
    fun load(): Bitmap? = BitmapFactory.decodeFile(path)
}

enum class SocializePlatform {
    WEIXIN,
    WEIXIN_CIRCLE
}
