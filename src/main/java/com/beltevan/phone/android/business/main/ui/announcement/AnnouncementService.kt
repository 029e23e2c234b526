/*
 * Declares Retrofit suspend calls for articles: one fetches the filter options, and the other
 * fetches one page of articles matching the chosen filters.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface AnnouncementService {

    /**
     * By default it sends 3 in the CACHE header and 24*60*60*1000 = 86,400,000 in MAX_AGE_TAG.
     */
    @GET("/api/school/article/headers")
    suspend fun getArticleFilter(
        @Header("CACHE") strategy: Int = 3,
        @Header("MAX_AGE_TAG") age: Int = 24 * 60 * 60 * 1000
    ): BaseResponse<ArticleFilterResponse>

    /**
     * Retrofit leaves null filters out of the query, so unset filters are not sent; offset must be
     * given, and limit defaults to 20.
     */
    @GET("/api/school/article/filter")
    suspend fun filterArticle(
        @Query("subject_id") subjectId: Int? = null,
        @Query("area_id") areaId: Int? = null,
        @Query("sort") sort: Int? = null,
        @Query("target_count") targetCount: Int? = null,
        @Query("begin_time") beginTime: String? = null,
        @Query("end_time") endTime: String? = null,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<ArticleDetailEntity>>

}
