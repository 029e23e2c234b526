/*
 * Helpers for the shop tests: opening a screen through a real router call, reading toasts once
 * posted work has run, and reading data and rows from BRVAH-backed RecyclerViews laid out at a
 * fixed size. column goes over every adapter position, header rows included, and drops rows that
 * lack the view. Its indexes therefore equal adapter positions only when every row has that view.
 */
package com.beltevan.phone.android.testing

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.chad.library.adapter.base.BaseQuickAdapter
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Opens the screen the app's ARouter call [postcard] starts from a launcher activity, as the host does. */
fun <T : Activity> routeTo(type: Class<T>, postcard: Postcard): ActivityController<T> {
    // A bare launcher gives the router an activity to start from, and started then takes and
    // checks that start.
    val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    postcard.navigation(launcher)
    // setup takes the new screen through create, start and resume.
    return Robolectric.buildActivity(type, launcher.started(type)).setup()
}

/** The text of the latest toast, once the posted toasts have run. */
fun latestToast(): String? {
    // Toasts are shown through posted work, so the looper runs before the latest one is read.
    ShadowLooper.idleMainLooper()
    return ShadowToast.getTextOfLatestToast()
}

/** The number of items the list's adapter holds, without its header and load-more rows. */
val RecyclerView.items: Int
    get() = (adapter as BaseQuickAdapter<*, *>).data.size

/** The laid-out row at adapter position [position]. */
fun RecyclerView.row(position: Int): View {
    // Lays out at 1080 by 4000, scrolls so the position is in range, then lays out again so its
    // view holder exists. The !! fails if the row still has none.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    scrollToPosition(position)
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The texts of view [id] in every row the list holds. */
fun RecyclerView.column(id: Int): List<String> =
    (0 until adapter!!.itemCount).mapNotNull { row(it).findViewById<TextView>(id)?.text?.toString() }
