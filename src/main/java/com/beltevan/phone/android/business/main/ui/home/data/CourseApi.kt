/*
 * Declares a Retrofit suspend endpoint that fetches one page of courses for a tag id, paged by
 * offset with a default limit of 20.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.course.CourseDetailEntity
import retrofit2.http.GET
import retrofit2.http.Query

interface CourseApi {


    @GET("/school/knowl/tagCourseList")
    suspend fun getCourseByTag(
        @Query("id") id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<CourseDetailEntity>>

}
