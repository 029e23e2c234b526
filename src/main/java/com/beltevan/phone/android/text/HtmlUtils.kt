/*
 * View and text helpers. HTML fragments are wrapped in a page head that sets the viewport to
 * device width and keeps images within the container's width. The wrapped HTML is then shown in a
 * WebView, or turned into spans for a TextView with images loaded through UrlImageParser. Other
 * helpers tint drawables and show or hide the soft keyboard.
 */
package com.beltevan.phone.android.text

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.beltevan.phone.android.utils.UrlImageParser

fun String.addHtmlHead():String {
    // max-width 100% with automatic width and height shrinks wide images to fit and keeps their
    // aspect ratio.
    val htmlHead =  "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
            "<style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
    return htmlHead + this + "</body></html>"
}

private fun fromHtmlCompat(html: String, imageParser: UrlImageParser): Spanned {
    // On API 24 and above the call needs a mode flag, and FROM_HTML_MODE_LEGACY matches the
    // behaviour of the older two-argument call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageParser, null)
    } else {
        Html.fromHtml(html, imageParser, null)
    }
}

fun Context.getTintDrawable(
    @DrawableRes resId: Int,
    @ColorInt tint: Int
): Drawable? {
    val drawable = ContextCompat.getDrawable(this, resId)
    // mutate() gives this drawable its own state, so tinting it does not change other drawables
    // loaded from the same resource.
    return drawable?.mutate()?.also {
        DrawableCompat.wrap(it)
        DrawableCompat.setTint(it, tint)
    }
}

fun EditText.hideSoftInput() {
    clearFocus()
    // Posting runs the hide on a later pass of the view's message queue, after clearFocus.
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun WebView.loadHtmlText(htmlContent: String){
    val webSetting = settings
    //缩放至屏幕的大小
    webSetting.useWideViewPort = true
    // The wrapped document is loaded with a null base URL and UTF-8 encoding.
    loadDataWithBaseURL(null, htmlContent.addHtmlHead(), "text/html", "UTF-8", null)
}

fun ImageView.setTintedImage(@DrawableRes resId: Int, @ColorInt tint: Int) {
    context.getTintDrawable(resId, tint)?.let {
        setImageDrawable(it)
    }
}

fun TextView.setHtmlContent(htmlContent: String) {
    movementMethod = ScrollingMovementMethod.getInstance()
    movementMethod = LinkMovementMethod.getInstance()
    val imageParser = UrlImageParser(context, this)
    this.text = fromHtmlCompat(htmlContent.addHtmlHead(), imageParser)
}

fun EditText.showSoftInput() {
    requestFocus()
    // The keyboard is requested 200 ms after requestFocus instead of at once.
    this.postDelayed({
        val inputManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 200)
}
