/*
 * Span lookup for the two-column video grid. It returns 1 for every view type and position, so no
 * item spans the full width.
 */
package com.beltevan.phone.android.business.video.hotvideo

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

/**
 * Every video takes one span of the two-column grid.
 */
object VideoItemConfig : GridSpanSizeLookup {
    override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
        return 1
    }
}
