/*
 * Fills a RedeemCodeActivity's redeemCode from its intent's string extra, after fetching the
 * SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.mine.redeemcode

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "redeemCode" into redeemCode; a missing extra keeps the field's value.
class `RedeemCodeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as RedeemCodeActivity
        // Only a null from getStringExtra triggers the fallback; any string that is present is
        // copied as is.
        substitute.redeemCode = substitute.intent.getStringExtra("redeemCode") ?: substitute.redeemCode
    }
}
