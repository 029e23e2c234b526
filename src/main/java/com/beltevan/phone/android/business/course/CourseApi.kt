/*
 * Retrofit service for the course and video endpoints. Every method is a suspend function, so it
 * must be called from a coroutine, and each returns a BaseResponse wrapping its payload. Paged
 * lists take offset and limit query parameters; limit defaults to 20 when the caller leaves it
 * out.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each path starts with a slash, so Retrofit resolves it against the host root of the base URL and
 * drops any path the base URL carries. Some paths begin with /api and others don't.
 */
interface CourseApi {

    // 课程详情
    @GET("/api/school/course/courseDetail")
    suspend fun getCourseDetail(
        @Query("id") id: Int
    ): BaseResponse<CourseDetailEntity>

    // 作者全部视频
    @GET("/school/adres/itsVideos")
    suspend fun getAuthorAllVideo(
        @Query("id") id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<VideoAdvert>>
    @GET("/school/adres/hotVideos")
    suspend fun getHotVideos(
        @Query("id") id: Int?,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<VideoAdvert>>

    // 发布视频学习记录
    @POST("/api/school/course/videoLearnRecord")
    suspend fun postVideoLearnRecord(
            @Body body: VideoLearnRecordBody
    ): BaseResponse<Any>

    // 分校视频
    @GET("/school/adres/videoDetail")
    suspend fun getBranchSchoolVideo(
            @Query("id") id: Int
    ): BaseResponse<BranchSchoolVideoEntity>

    // 获取精品推荐
    @GET("/school/knowl/hotCourses")
    suspend fun getRecomCourses(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int = 20
    ): BaseResponse<List<CourseDetailEntity>>

    // 线下课程列表
    @GET("/school/knowl/offlineCourseList")
    suspend fun getOfflineCourseList(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int = 20
    ): BaseResponse<List<OfflineCourse>>

    // 视频订阅
    @GET("/school/adres/subscribeVideos")
    suspend fun getSubscribeVideos(@Query("offset") offset: Int, @Query("limit") limit: Int = 20):
       BaseResponse<List<VideoAdvert>>

    // 视频分类
    @GET("/school/adres/videoCategorys")
    suspend fun getVideoCategories(): BaseResponse<List<VideoCategory>>
}
