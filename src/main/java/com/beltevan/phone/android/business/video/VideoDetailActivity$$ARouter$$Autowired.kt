/*
 * Copies the routed "id" int extra into VideoDetailActivity.videoId, the field declared with that
 * name in its Autowired annotation.
 */
package com.beltevan.phone.android.business.video

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VideoDetailActivity$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as VideoDetailActivity
        // When the extra is absent, the field keeps its current value.
        substitute.videoId = substitute.intent.getIntExtra("id", substitute.videoId)
    }
}
