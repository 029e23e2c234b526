/*
 * Runs one activity result through a lambda instead of onActivityResult, using a ResultFragment
 * with no view.
 */
package com.beltevan.phone.android.utils

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Starts the intent for a result from a headless fragment, which hands the result to callback and
 * removes itself.
 */
fun startActivityForResult(
    activity: FragmentActivity,
    intent: Intent,
    requestCode: Int,
    callback: (resultCode: Int, data: Intent?) -> Unit
) {
    val fragment = ResultFragment()
    fragment.callback = callback
    // commitNow attaches the fragment at once, which the next line needs; it throws if the
    // activity's state is already saved.
    activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
    fragment.startActivityForResult(intent, requestCode)
}

class ResultFragment : Fragment() {
    /**
     * Held only in memory, so after the fragment is recreated it is null and the result goes
     * nowhere.
     */
    var callback: ((Int, Intent?) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callback?.invoke(resultCode, data)
        // commitAllowingStateLoss lets the removal run even after state is saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
