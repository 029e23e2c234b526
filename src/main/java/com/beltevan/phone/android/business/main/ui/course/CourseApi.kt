/*
 * Retrofit calls for the course filter headers and for one page of course data.
 */
package com.beltevan.phone.android.business.main.ui.course

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface CourseApi {

    @GET("/api/school/course/headers")
    suspend fun getCourseHeaders(): BaseResponse<CourseFilterResponse>

    @GET("/api/school/course/subjectPage")
    suspend fun getCourseSubjectData(
        @Query("subject_id") subjectId: Int? = null,
        @Query("area_id") areaId: Int? = null,
        @Query("stage_id") stageId: Int? = null,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
    ): BaseResponse<CoursePageEntity>

}
