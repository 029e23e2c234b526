/*
 * Sets GoodsDetailActivity.productId when ARouter's inject runs for it. The extra is named id, not
 * productId, so callers must send it under id and as an int: getIntExtra treats any other type as
 * missing. Any other target makes the cast throw.
 */
package com.beltevan.phone.android.business.pay.goods

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "id" into productId; a missing extra keeps the field's value.
class `GoodsDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as GoodsDetailActivity
        substitute.productId = substitute.intent.getIntExtra("id", substitute.productId)
    }
}
