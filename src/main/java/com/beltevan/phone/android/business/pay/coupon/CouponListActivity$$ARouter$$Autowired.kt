/*
 * Injector that ARouter's inject runs for a CouponListActivity. OrderDetailActivity opens the list
 * with pageType select and selectUseType set to its own productType, so those are the values that
 * arrive here. Any other target type makes the cast throw.
 */
package com.beltevan.phone.android.business.pay.coupon

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "pageType" into pageMode; "selectUseType" into useType; a missing extra keeps the field's value.
class `CouponListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as CouponListActivity
        substitute.pageMode = substitute.intent.getStringExtra("pageType") ?: substitute.pageMode
        substitute.useType = substitute.intent.getStringExtra("selectUseType") ?: substitute.useType
    }
}
