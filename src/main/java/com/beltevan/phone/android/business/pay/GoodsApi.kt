/*
 * Retrofit endpoints for the shop: goods and VIP cards, the product and creation of an order,
 * orders, redemption codes and coupons. Each call is a suspend function whose reply comes wrapped
 * in BaseResponse. The list calls page by offset and limit, with limit defaulting to 20, so the
 * next offset is the number of rows already loaded: after two full pages it is 40. GoodsRepository
 * creates the one implementation. OrderDetailActivity drives the order calls in order:
 * getOrderProduct, then createOrder, then payment.
 */
package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.course.OfflineCourse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GoodsApi {
    /**
     * Goods of one province, paged by offset, 20 per page.
     */
    @GET("/api/goods/goods/list")
    suspend fun getGoodsList(
        @Query("uuid") uuid: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<GoodsEntity>>

    /**
     * Full page of one goods item; GoodsDetailEntity adds the detail text to the list fields.
     */
    @GET("/api/goods/goods/detail")
    suspend fun getGoodsDetail(@Query("id") id: Int): BaseResponse<GoodsDetailEntity>

    /**
     * Not paged: every VIP card comes in one reply.
     */
    @GET("/api/goods/vip/list")
    suspend fun getVipGoodsList(): BaseResponse<List<VipGoodsEntity>>

    @GET("/api/goods/offlineCourse/detail")
    suspend fun getOfflineCourseDetail(@Query("id") id: Int): BaseResponse<OfflineCourse>

    /**
     * type is "bought", "paying" or "refound".
     */
    @GET("/api/goods/order/myOrders")
    suspend fun getMyOrders(
        @Query("type") type: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<OrderEntity>>

    /**
     * Takes the tid of an order from createOrder or getMyOrders; the reply's data is typed Any.
     */
    @POST("/api/goods/order/close")
    suspend fun cancelOrder(@Body body: CloseOrderBody): BaseResponse<Any>

    /**
     * The product as it is sold: title, cover and price, for the order page.
     */
    @GET("/api/goods/order/product")
    suspend fun getOrderProduct(
        @Query("product_id") productId: Int,
        @Query("product_type") productType: String
    ): BaseResponse<OrderProductEntity>

    /**
     * Creates an unpaid order; the reply carries the WeChat pay parameters, or none when nothing
     * is left to pay.
     */
    @POST("/api/goods/order/create")
    suspend fun createOrder(@Body body: CreateOrderBody): BaseResponse<CreateOrderResponse>

    /**
     * Sends CdKeyBody.code; as with cancelOrder, the reply's data is typed Any.
     */
    @POST("/api/goods/cdkey/exchange")
    suspend fun exchangeCdKey(@Body body: CdKeyBody): BaseResponse<Any>

    /**
     * type is "valid" or "invalid"; use_type filters the coupons to one product type, or "all".
     */
    @GET("/api/goods/coupon/myCoupons")
    suspend fun getMyCouponList(
        @Query("type") type: String,
        @Query("use_type") useType: String?,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<CouponEntity>>
}
