/*
 * Declares the Retrofit suspend endpoints behind the personal page: paged lists of addresses, own
 * courses and liked articles, adding and deleting an address, the page summary, and updating
 * member info. Each call returns its payload wrapped in BaseResponse.
 */
package com.beltevan.phone.android.business.main.ui.mine

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.feature.user.UserEntity
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MineApi {
    /**
     * Paging is by offset, with a page size that defaults to 20, the same scheme the other list
     * calls use.
     */
    @GET("/api/goods/other/myAddrs")
    suspend fun getMyAddress(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<AddressEntity>>

    @POST("/api/goods/other/addr")
    suspend fun addAddress(@Body address: AddressEntity): BaseResponse<Any>

    /**
     * Retrofit leaves a null query value out of the URL, so a null id sends no id parameter at
     * all.
     */
    @DELETE("/api/goods/other/addr")
    suspend fun deleteAddress(@Query("id") id: Int?): BaseResponse<Any>

    @GET("/api/school/course/myCourse")
    suspend fun myCourse(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<CourseDetailEntity>>

    @GET("/api/school/article/myLikedArticle")
    suspend fun myLikedArticle(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<ArticleDetailEntity>>

    @GET("/school/pages/my")
    suspend fun getMinePage(): BaseResponse<MineEntity>

    @POST("/api/member/client/updateMemberInfo")
    suspend fun updateUserInfo(@Body userEntity: UserEntity): BaseResponse<UserEntity>
}
