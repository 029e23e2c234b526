/*
 * Sets AuthorAllVideoActivity's authorId and authorName when ARouter's inject runs for it, so the
 * activity must call inject before it reads either field. The id must be an int extra, because
 * getIntExtra treats any other type as missing. Any other target makes the cast throw.
 */
package com.beltevan.phone.android.business.video

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "id" into authorId; "name" into authorName; a missing extra keeps the field's value.
class `AuthorAllVideoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as AuthorAllVideoActivity
        substitute.authorId = substitute.intent.getIntExtra("id", substitute.authorId)
        substitute.authorName = substitute.intent.getStringExtra("name") ?: substitute.authorName
    }
}
