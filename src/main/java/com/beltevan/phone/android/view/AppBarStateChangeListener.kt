/*
 * Turns AppBarLayout offset updates into callbacks that fire only on a change, remembering the
 * last state and shown flag between calls. Both start as null, so the first offset always reports
 * one of each.
 */
package com.beltevan.phone.android.view

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Reports the AppBarLayout as expanded, collapsed or in between, and as shown once it has scrolled
 * past half of its range (hidden below that).
 */
class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    interface StateCallback {
        fun onExpanded()
        fun onCollapsed()
        fun onIdle()
        fun onShown()
        fun onHidden()
    }

    private enum class State { EXPANDED, COLLAPSED, IDLE }

    private var callback: StateCallback? = null
    private var state: State? = null
    private var shown: Boolean? = null

    fun setOnStateChangeCallback(callback: StateCallback) {
        this.callback = callback
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val range = appBarLayout.totalScrollRange
        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed, so
        // offset lies in 0..range.
        val offset = abs(verticalOffset)
        val newState = when {
            offset == 0 -> State.EXPANDED
            // With a range of 0 the first test wins, so a bar that cannot scroll is always
            // expanded and never shown.
            offset >= range -> State.COLLAPSED
            else -> State.IDLE
        }
        if (newState != state) {
            state = newState
            when (newState) {
                State.EXPANDED -> callback?.onExpanded()
                State.COLLAPSED -> callback?.onCollapsed()
                State.IDLE -> callback?.onIdle()
            }
            // expanded and collapsed reset the toolbar, so the shown state is reported again
            if (newState != State.IDLE) shown = null
        }
        // Example: with a range of 300, shown is reported from offset 150 on; range / 2 is integer
        // division.
        val newShown = range > 0 && offset >= range / 2
        if (newShown != shown) {
            shown = newShown
            if (newShown) callback?.onShown() else callback?.onHidden()
        }
    }
}
