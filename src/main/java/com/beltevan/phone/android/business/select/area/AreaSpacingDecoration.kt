/*
 * Spacing for the area grid; each cell's offsets come from its span index alone.
 */
package com.beltevan.phone.android.business.select.area

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.text.DisplayUtils

/**
 * Even gaps between the cells of a grid with spanCount columns; full-width rows (titles) get none.
 */
class AreaSpacingDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
    private val spacing = DisplayUtils.dp2px(12)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Views without grid layout params get no offsets.
        val lp = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (lp.spanSize >= spanCount) return
        val column = lp.spanIndex
        // Example with 3 columns and spacing 12: columns get left/right of 12/4, 8/8 and 4/12, so
        // every gap is 12 and every cell loses 16.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        outRect.bottom = spacing
    }
}
