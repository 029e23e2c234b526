/*
 * Tracks the app's activities from lifecycle callbacks: each created activity is appended as a
 * soft reference and removed again when destroyed, so the list runs from oldest to newest. A
 * started counter shared by all activities marks the switches between foreground and background.
 * Callers read the newest entry or finish everything below it.
 */
package com.beltevan.phone.android.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.SoftReference
import java.util.LinkedList
import kotlin.properties.Delegates

@Suppress("unused")
class ActivityStack : Application.ActivityLifecycleCallbacks {

    /**
     * Goes from 0 to 1 on the first start and from 1 to 0 on the last stop; A starts, B starts, A
     * stops, B stops gives 1, 2, 1, 0.
     */
    private var startedCount = 0

    private var mUuid: String by Delegates.notNull()

    private val activityRefs = LinkedList<SoftReference<Activity>>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // offer appends at the tail, so the tail always holds the newest created activity.
        activityRefs.offer(SoftReference(activity))
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            onForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) {
            onBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        findReference(activity)?.let {
            activityRefs.remove(it)
        }
    }

    private fun findReference(activity: Activity): SoftReference<Activity>? {
        activityRefs.forEach {
            // Compares by identity; a reference whose activity was already collected returns null
            // and never matches.
            if (it.get() === activity) {
                return it
            }
        }
        return null
    }

    private fun onForeground() {
    }

    private fun onBackground() {
    }

    fun finishBelowTop() {
        // pop removes from the head, the oldest entry, so only the newest reference is left; a
        // collected referent yields null and nothing is finished for it.
        while (activityRefs.size > 1) {
            activityRefs.pop().get()?.finish()
        }
    }

    fun getTopActivity(): Activity? {
        return if (activityRefs.isNotEmpty()) {
            activityRefs[activityRefs.size - 1].get()
        } else {
            null
        }
    }
}
