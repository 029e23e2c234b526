/*
 * Declares Retrofit suspend endpoints for paging the article list and loading a single article's
 * detail, both wrapped in BaseResponse. The limit parameter defaults to 20 when callers pass only
 * the offset.
 */
package com.beltevan.phone.android.business.article

import com.beltevan.phone.android.base.BaseResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface ArticleApi {
    @GET("/school/knowl/articleList")
    suspend fun getArticleList(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<ArticleDetailEntity>>

    @GET("/api/school/article/detail")
    suspend fun getArticleDetail(@Query("id") id: Int, @Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<ArticleDetailEntity>
}
