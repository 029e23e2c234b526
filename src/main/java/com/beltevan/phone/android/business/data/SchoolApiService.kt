/*
 * Declares the Retrofit endpoints of the school backend as suspend functions, so each must be
 * called from a coroutine, and every result comes wrapped in BaseResponse. Search and comment list
 * calls page with offset and limit, while like, cancel and share posts return an untyped payload.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.exam.ExamEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface SchoolApiService {

    @GET("/api/school/core/checkVersion")
    suspend fun checkVersion(): BaseResponse<CheckUpdateResponse>

    /**
     * The word, offset and limit query keys are shared by all three search calls; limit falls back
     * to 20 when the caller leaves it out.
     */
    @GET("/api/school/exam/search")
    suspend fun searchExam(
        @Query("word") keyWord: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<ExamEntity>>

    @GET("/api/school/article/search")
    suspend fun searchArticle(
        @Query("word") keyWord: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<ArticleDetailEntity>>

    @GET("/api/school/course/search")
    suspend fun searchCourse(
        @Query("word") keyWord: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<CourseDetailEntity>>

    /**
     * Multipart upload: each Part in the list becomes one section of the request body, so the
     * caller builds file and field parts before calling.
     */
    @Multipart
    @POST("/api/member/upload/file")
    suspend fun uploadFile(
        @Part body: List<MultipartBody.Part>
    ): BaseResponse<UploadFileResponse>

    @GET("/api/school/core/initSetting")
    suspend fun initSetting(): BaseResponse<InitSettingResponse>

    /**
     * product_type and product_id choose whose comments are listed; paging works like the search
     * calls, with limit again defaulting to 20.
     */
    @GET("/api/school/core/commentList")
    suspend fun getCommentList(
        @Query("product_type") product_type: String,
        @Query("product_id") product_id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<Comment>>

    @POST("/api/school/core/commitComment")
    suspend fun commitComment(
        @Body commentBody: CommentBody
    ): BaseResponse<Comment>

    /**
     * Like and cancel both take a LikeBody; the payload is typed Any, so only the BaseResponse
     * wrapper carries usable fields.
     */
    @POST("/api/school/core/giveLike")
    suspend fun giveLike(
        @Body likeBody: LikeBody
    ): BaseResponse<Any>

    @POST("/api/school/core/cancelLike")
    suspend fun cancelLike(
        @Body likeBody: LikeBody
    ): BaseResponse<Any>

    @POST("/api/school/core/clickShare")
    suspend fun clickShare(
        @Body clickShareBody: ClickShareBody
    ): BaseResponse<Any>

    @GET("/api/school/adres/popup")
    suspend fun getServicePopup(): BaseResponse<ServicePopupEntity>

}
