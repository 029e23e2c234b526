/*
 * A coupon from the server; isOverdue compares valid_end with the clock, and a valid_end that
 * DateUtil.parse returns null for is never overdue.
 */
package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.utils.DateUtil
import java.io.Serializable

data class CouponEntity(
    val id: Int,
    val amount: Double,
    val min_point: Double,
    val userTypeIntro: String?,
    val valid_end: String,
    val is_used: Boolean
) : Serializable {
    val isOverdue: Boolean
        get() = (DateUtil.parse(valid_end, "yyyy-MM-dd HH:mm:ss")?.time ?: Long.MAX_VALUE) < System.currentTimeMillis()
}
