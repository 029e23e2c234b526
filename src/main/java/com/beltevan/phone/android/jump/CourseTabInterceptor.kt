/*
 * Rewrites the course-tab link to the main-page link, with selectIndex set to the COURSE tab's
 * ordinal; any other URL is returned unchanged.
 */
package com.beltevan.phone.android.jump

import com.beltevan.phone.android.business.main.ui.MainTabIndex

internal class CourseTabInterceptor : Interceptor {
    override fun intercept(url: String): String {
        if ("sampleapp://app.example/course/tabCourse" == url) {
            return "sampleapp://app.example/main/main?selectIndex=" + MainTabIndex.COURSE.ordinal
        }
        super.intercept(url)
        return url
    }
}
