/*
 * Sets an AddressActivity's mode from its intent's string extra, after fetching the
 * SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.mine.address

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "pageType" into mode; a missing extra keeps the field's value.
class `AddressActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as AddressActivity
        // The extra is named "pageType" while the field is mode, so senders must use the extra
        // name.
        substitute.mode = substitute.intent.getStringExtra("pageType") ?: substitute.mode
    }
}
