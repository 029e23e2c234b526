/*
 * Sets a DiscussDetailActivity's discussId from the "id" int extra of its intent, after first
 * fetching the SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "id" into discussId; a missing extra keeps the field's value.
class `DiscussDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as DiscussDetailActivity
        // getIntExtra also returns the fallback when "id" holds another type, so a string id
        // leaves discussId unchanged.
        substitute.discussId = substitute.intent.getIntExtra("id", substitute.discussId)
    }
}
