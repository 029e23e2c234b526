package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.common.log.Logger

object CourseRepository {

    /**
     * The service is built on first use and then shared.
     */
    private val courseServiceLazy: Lazy<CourseApi> = lazy {
        createCourseService()
    }

    fun getCourseService(): CourseApi {
        return courseServiceLazy.value
    }

    /**
     * Failures are logged and swallowed, so callers never see an error.
     */
    suspend fun postVideoLearnRecord(body: VideoLearnRecordBody) {
        try {
            getCourseService().postVideoLearnRecord(body)
        } catch (e: Exception) {
            Logger.error("getDataSafe error e=" + e.message)
        }
    }
}
