/*
 * Colours each match of a string inside a text by adding foreground spans to a copy of the text.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object TextHighlighter {
    /**
     * Colours every occurrence of target in text; text without it comes back unchanged.
     */
    fun highlight(context: Context, text: CharSequence, @ColorRes colorRes: Int, target: String): CharSequence {
        // An empty target would match at the same index forever, so the method returns early.
        if (target.isEmpty()) return text
        val spannable = SpannableString(text)
        val color = ContextCompat.getColor(context, colorRes)
        var index = text.indexOf(target)
        while (index >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), index, index + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after each match, so matches never overlap: "aa" in "aaaa" is
            // coloured at 0 and at 2.
            index = text.indexOf(target, index + target.length)
        }
        return spannable
    }
}
