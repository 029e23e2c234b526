/*
 * Opens the main screen through its ARouter path with no enter or exit animation.
 */
package com.beltevan.phone.android.business.main

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter

object MainNavigator {
    fun navigate(activity: Activity) {
        ARouter.getInstance()
            .build("/main/main")
            .withTransition(0, 0)
            .navigation(activity)
    }
}
