/*
 * Retrofit endpoints for the books screen: one fetches home books and document directories, the
 * other pages through one directory's documents.
 */
package com.beltevan.phone.android.business.main.ui.books

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface BookApi {
    @GET("/api/school/doc/home")
    suspend fun fetchHomeBooks(@Query("offset") offset: Int, @Query("limit") limit: Int): BaseResponse<BookHomeResponse?>

    /**
     * Callers passing only id and offset get pages of 20.
     */
    @GET("/api/school/doc/dirDocList")
    suspend fun dirDocList(@Query("id") id: Int, @Query("offset") offset: Int,
                                   @Query("limit") limit: Int = 20): BaseResponse<List<BookPdfEntity>?>
}
