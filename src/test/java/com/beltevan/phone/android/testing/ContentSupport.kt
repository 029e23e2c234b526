/*
 * Helpers that let tests act as the user and as the host: log in through the app's login calls,
 * take and check the activity a screen started, open it, tap list rows and pull to refresh. They
 * drive views directly and run the main looper where the app posts its work, because under
 * Robolectric no host or touch events do this.
 */
package com.beltevan.phone.android.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.LoginBySmsPara
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.login.LoginRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Logs in through the app's own login calls, as the login dialog does. */
fun logIn(phone: String = "13800138000") = runBlocking {
    val code = LoginRepository.api.sendSms(GetSmsPara(phone)).data.sms_code!!
    LoginManager.saveLoginResponse(LoginRepository.api.loginBySms(LoginBySmsPara(phone, code)).data, true)
}

/** The intent [from] started last, checked to open [type]. */
fun <T : Activity> Activity.started(type: Class<T>): Intent {
    // Starts posted to the looper run first, and the intent is then taken off the queue. Each call
    // therefore returns the next start, and a missing or different one fails.
    ShadowLooper.idleMainLooper()
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return intent
}

/** Opens what [from] started, as the host does. */
fun <T : Activity> Activity.open(type: Class<T>): T = Robolectric.buildActivity(type, started(type)).setup().get()

/** Taps the row at adapter position [position], laying the list out first; returns the row. */
fun RecyclerView.tapRow(position: Int): View {
    // A list that was never laid out has no rows, so it first gets a fixed 1080 by 4000 size for
    // scrolling to work on.
    if (width == 0) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }
    scrollToPosition(position)
    // This second pass after scrolling binds the row at position, so the view holder lookup below
    // finds it.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    // BRVAH 3.0.14's own click wrapper calls getBindingAdapterPosition, which recyclerview 1.1.0
    // lacks; hand the tap to the adapter's listener as that wrapper does.
    val quick = adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    // The listener takes a position in the data, without header rows: with one header, adapter
    // position 3 reaches the listener as 2.
    quick.getOnItemClickListener()!!.onItemClick(quick, row, position - quick.headerLayoutCount)
    // Runs whatever the listener posted, such as a finish or a new start.
    ShadowLooper.idleMainLooper()
    return row
}

/** Pulls [layout] to refresh, as the user's swipe does. */
fun androidx.swiperefreshlayout.widget.SwipeRefreshLayout.pull() {
    // Calls the listener the layout holds, as a finished swipe does, without the spinner
    // animation. A listener must have been set, or the cast throws.
    val field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    field.isAccessible = true
    (field.get(this) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
