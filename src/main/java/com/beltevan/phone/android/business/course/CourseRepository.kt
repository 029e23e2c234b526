/*
 * Shares one lazily created CourseApi from ServiceLocator and posts video learning records through
 * it.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.common.log.Logger
import lib.platform.network.cache.ServiceLocator

object CourseRepository {

    /**
     * Created on the first getCourseService call and then reused.
     */
    private val courseServiceLazy: Lazy<CourseApi> = lazy {
        ServiceLocator.create(CourseApi::class.java)
    }

    fun getCourseService(): CourseApi {
        return courseServiceLazy.value
    }

    suspend fun postVideoLearnRecord(body: VideoLearnRecordBody) {
        // Any Exception is logged and swallowed, so callers get no failure signal.
        try {
            getCourseService().postVideoLearnRecord(body)
        } catch (e: Exception) {
            Logger.error("getDataSafe error e=" + e.message)
        }
    }
}
