/*
 * Sets VipIntroActivity.productId when ARouter's inject runs for it. getIntExtra reads only an int
 * extra, so an id sent as a string or long counts as missing and the field keeps its starting
 * value. Any other target makes the cast throw.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "productId" into productId; a missing extra keeps the field's value.
class `VipIntroActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as VipIntroActivity
        substitute.productId = substitute.intent.getIntExtra("productId", substitute.productId)
    }
}
