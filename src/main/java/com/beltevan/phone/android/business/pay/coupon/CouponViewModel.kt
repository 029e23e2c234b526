/*
 * Activity-scoped flag telling the coupon list tabs whether tapping selects a coupon.
 */
package com.beltevan.phone.android.business.pay.coupon

import androidx.lifecycle.ViewModel

class CouponViewModel : ViewModel() {
    var isSelected = false
}
