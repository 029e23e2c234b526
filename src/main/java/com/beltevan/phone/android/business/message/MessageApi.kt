/*
 * One suspend Retrofit call for system messages, wrapped in BaseResponse; callers set offset and
 * may override limit.
 */
package com.beltevan.phone.android.business.message

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface MessageApi {
    /**
     * System messages, newest first, paged by offset with 20 per page.
     */
    @GET("/api/member/message/systemMessages")
    suspend fun listMessage(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<SystemMessageEntity>>
}
