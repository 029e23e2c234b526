/*
 * Callback contract for activity events; onActivityResult carries no activity, so an
 * implementation cannot tell which screen got the result.
 */
package hook.activity.lifecycle.event.listener.core

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent

/**
 * Observes the touches, results and pause/resume of every BaseActivity.
 */
interface ActivityListener {
    fun onTouchEvent(activity: Activity, event: MotionEvent?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onActivityPaused(activity: Activity)

    fun onActivityResumed(activity: Activity)
}
