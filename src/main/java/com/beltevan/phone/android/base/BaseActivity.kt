/*
 * Base activity that lets LoadingHost callers show and hide a modal loading dialog, and sets up
 * the support action bar with an up arrow that routes to onBackPressed. It also forwards touch,
 * activity-result, pause and resume events to a listener deque. That deque lives in the companion
 * object, so every BaseActivity instance shares it, and onDestroy of any one instance empties it
 * for all of them.
 */
package com.beltevan.phone.android.base

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import hook.activity.lifecycle.event.listener.core.ActivityListener
import java.util.concurrent.ConcurrentLinkedDeque

open class BaseActivity : AppCompatActivity(), LoadingHost {

    private var loadingDialog: LoadingDialogFragment? = null
    private var backNavigation = false

    override fun showLoading() {
        loadingDialog?.dismiss()
        // The old dialog gets dismiss() before its only reference is overwritten by a fresh instance.
        loadingDialog = LoadingDialogFragment.Factory.create()
        if (loadingDialog?.isAdded != true) {
            loadingDialog?.show(supportFragmentManager, null)
        }
    }

    override fun hideLoading() {
        // Dismiss runs only while the fragment is attached, so a hide with no prior show, or a
        // repeated hide, does nothing.
        if (loadingDialog?.isAdded == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Listeners see each touch before the view hierarchy dispatches it; null entries are
        // skipped.
        listeners.forEach { it?.onTouchEvent(this, ev) }
        return super.dispatchTouchEvent(ev)
    }

    fun setActionBarShown(show: Boolean) {
        supportActionBar?.let { actionBar ->
            if (!show && actionBar.isShowing) {
                actionBar.hide()
            } else if (show && !actionBar.isShowing) {
                actionBar.show()
            }
        }
    }

    fun configureActionBar(back: Boolean) {
        backNavigation = back
        setActionBarShown(back)
        supportActionBar?.setDisplayHomeAsUpEnabled(back)
        supportActionBar?.elevation = 0F
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        listeners.forEach { it?.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every subclass starts with the action bar shown, the up arrow enabled and elevation
        // zero; calling configureActionBar(false) after super.onCreate hides both.
        configureActionBar(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        listeners.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow acts as back only when configureActionBar has set backNavigation;
        // otherwise default menu handling runs.
        return if (item.itemId == android.R.id.home && backNavigation) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        listeners.forEach { it?.onActivityPaused(this) }
    }

    override fun onResume() {
        super.onResume()
        listeners.forEach { it?.onActivityResumed(this) }
    }

    companion object {
        private val listeners = ConcurrentLinkedDeque<ActivityListener?>()
    }
}
