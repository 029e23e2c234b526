/*
 * An ImageView whose height follows the drawable's aspect ratio at the width it is offered.
 */
package com.beltevan.phone.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Fills its width and takes its height from the drawable's aspect ratio.
 */
class ResizableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: a width of 1080 and a 400x300 drawable give 810; the height spec is ignored
            // and the division truncates.
            val height = width * d.intrinsicHeight / d.intrinsicWidth
            setMeasuredDimension(width, height)
        } else {
            // Colour drawables report sizes of -1, so they fall back to normal measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
