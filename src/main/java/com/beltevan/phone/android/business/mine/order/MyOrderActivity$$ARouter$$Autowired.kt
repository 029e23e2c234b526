/*
 * Fills two string fields of a MyOrderActivity from its intent, after fetching the
 * SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.mine.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "from" into payStatus; "type" into pageType; a missing extra keeps the field's value.
class `MyOrderActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as MyOrderActivity
        substitute.payStatus = substitute.intent.getStringExtra("from") ?: substitute.payStatus
        // The reads are independent: a present "type" is copied even when "from" is absent and
        // payStatus keeps its old value.
        substitute.pageType = substitute.intent.getStringExtra("type") ?: substitute.pageType
    }
}
