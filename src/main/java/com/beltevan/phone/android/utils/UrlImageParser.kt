/*
 * Gives Html.fromHtml an empty placeholder for each image and fills it when Glide finishes. It
 * then sets the TextView's text again so the new size is laid out.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads each <img> of an Html text with Glide and shows it in the TextView once loaded, scaled to
 * the view's width.
 */
class UrlImageParser(private val context: Context, private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
        // Level 0 has no drawable, so the placeholder draws nothing until the load completes.
        val holder = LevelListDrawable()
        Glide.with(context).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val width = if (textView.width > 0) textView.width else resource.intrinsicWidth
                // Example: a view 1080 px wide and a 540x300 image give a height of 600 px;
                // coerceAtLeast keeps the divisor from being zero or negative.
                val height = resource.intrinsicHeight * width / resource.intrinsicWidth.coerceAtLeast(1)
                holder.addLevel(1, 1, resource)
                holder.setBounds(0, 0, width, height)
                holder.level = 1
                // Setting the same text again makes the TextView lay it out anew with the larger
                // bounds.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return holder
    }
}
