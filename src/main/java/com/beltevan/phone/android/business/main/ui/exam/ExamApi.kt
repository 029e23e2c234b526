/*
 * Declares Retrofit suspend endpoints: one fetches exam filter headers, the other returns a page
 * of exams filtered by subject and stage.
 */
package com.beltevan.phone.android.business.main.ui.exam

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ExamApi {

    @GET("/api/school/exam/headers")
    suspend fun getExamHeaders(): BaseResponse<ExamFilterResponse>

    /**
     * Null year or area omit those query parameters; offset and limit, default 20, select the
     * page.
     */
    @GET("/api/school/exam/filter")
    suspend fun getExamList(
        @Query("subject_id") subjectId: Int,
        @Query("stage_id") stageId: Int,
        @Query("year") year: Int? = null,
        @Query("area_id") areaId: Int? = null,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
    ): BaseResponse<List<ExamEntity>>
}
