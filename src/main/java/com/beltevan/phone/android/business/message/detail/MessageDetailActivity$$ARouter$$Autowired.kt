/*
 * Sets a MessageDetailActivity's message from the serialized "message" extra, after fetching the
 * SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.message.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.message.SystemMessageEntity

// Fills the intent extras "message" into message; a missing extra keeps the field's value.
class `MessageDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as MessageDetailActivity
        // as? turns an extra of another class into null, so a wrong type falls back to the field
        // just as a missing extra does.
        substitute.message = substitute.intent.getSerializableExtra("message") as? SystemMessageEntity ?: substitute.message
    }
}
