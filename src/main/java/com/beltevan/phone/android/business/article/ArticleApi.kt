package com.beltevan.phone.android.business.article

import com.beltevan.phone.android.base.BaseResponse

import retrofit2.y.f
import retrofit2.y.t

interface ArticleApi {
    /**
     * Paging is by offset; limit defaults to 20.
     */
    @f("/school/knowl/articleList")
    suspend fun getArticleList(@t("offset") offset: Int, @t("limit") limit: Int = 20): BaseResponse<List<ArticleDetailEntity>>

    /**
     * Detail takes the same offset and limit besides the id.
     */
    @f("/api/school/article/detail")
    suspend fun getArticleDetail(@t("id") id: Int, @t("offset") offset: Int, @t("limit") limit: Int = 20): BaseResponse<ArticleDetailEntity>
}
