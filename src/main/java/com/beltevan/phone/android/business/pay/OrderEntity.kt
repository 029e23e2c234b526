/*
 * One order in getMyOrders: its tid for cancelOrder and the product bought.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class OrderEntity(
    val tid: String,
    val paid: Double,
    val product_id: Int,
    val product_type: String?,
    val product_title: String?,
    val product_cover: String?
) : Serializable
