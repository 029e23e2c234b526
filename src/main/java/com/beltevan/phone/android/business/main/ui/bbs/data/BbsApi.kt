/*
 * Forum endpoints as suspend Retrofit calls, each wrapped in BaseResponse: a post list paged by
 * offset and limit, one post by id, and publishing a PostDiscussBody sent as the request body.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BbsApi {

    @GET("/api/school/post/list")
    suspend fun getDiscussList(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<DiscussEntity>>

    @GET("/api/school/post/detail")
    suspend fun getDiscussDetail(@Query("id") id: Int): BaseResponse<DiscussDetailEntity>

    @POST("/api/school/post/publish")
    suspend fun postDiscuss(@Body body: PostDiscussBody): BaseResponse<Any>
}
