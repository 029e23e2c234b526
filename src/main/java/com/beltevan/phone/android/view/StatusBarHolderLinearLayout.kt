/*
 * Stacks children vertically beneath a spacer view whose height matches the status bar, so the
 * first real child starts below it. The spacer is created, inserted as the first child and given
 * its background color from styled attributes only on API 23 and above; below that no spacer
 * exists and a color assigned later is merely stored.
 */
package com.beltevan.phone.android.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.beltevan.phone.android.AttrIds
import com.beltevan.phone.android.text.DisplayUtils

class StatusBarHolderLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var holderViewBackgroundColor: Int
        get() = holderBackgroundColor
        set(value) {
            holderBackgroundColor = value
            holderView?.setBackgroundColor(holderBackgroundColor)
        }

    private var holderView: View? = null
    private var holderBackgroundColor = Color.TRANSPARENT

    private fun applyAttributes(context: Context, attributes: AttributeSet?) {
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(attributes, AttrIds.statusBarHolderAttrs)
            holderViewBackgroundColor = typedArray.getColor(0, Color.TRANSPARENT)
        } finally {
            typedArray?.recycle()
        }
    }

    /**
     * This block must stay below the holderView and color declarations, whose initializers run in
     * source order and would otherwise reset what it assigns.
     */
    init {
        orientation = VERTICAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holderView = View(context)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(context))

            holderView!!.layoutParams = lp
            addView(holderView, 0)
            applyAttributes(context, attrs)
        }
    }
}
