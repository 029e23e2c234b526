/*
 * One VIP card from getVipGoodsList, with intro texts, picture, badge and price.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class VipGoodsEntity(
    val id: Int,
    val title: String?,
    val intro: String?,
    val intro_pic: String?,
    val badge: String?,
    val sale_price: Double
) : Serializable
