/*
 * A row of getGoodsList: prices and a sales count to show.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class GoodsEntity(
    val id: Int,
    val title: String?,
    val cover: String?,
    val sale_price: Double,
    val origin_price: Double,
    val show_sale_count: Int
) : Serializable
