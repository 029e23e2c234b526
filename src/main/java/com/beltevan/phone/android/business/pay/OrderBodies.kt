/*
 * Request bodies and replies of the order calls in GoodsApi. CreateOrderBody carries null
 * coupon_id and addr_id when no coupon or address is chosen. OrderDetailActivity reads
 * CreateOrderResponse.paid first and uses pay_params only when paid is false.
 */
package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.support.pay.WxPay
import java.io.Serializable

data class CloseOrderBody(val tid: String) : Serializable

data class CdKeyBody(val code: String) : Serializable

data class CreateOrderBody(
    val product_id: Int,
    val product_type: String,
    val coupon_id: Int?,
    val addr_id: Int?
) : Serializable

data class CreateOrderResponse(
    val tid: String,
    val paid: Boolean,
    val pay_params: WxPay.WxPayParams?
) : Serializable

data class OrderProductEntity(
    val id: Int,
    val title: String?,
    val cover: String?,
    val sale_price: Double
) : Serializable
