/*
 * Copies intent extras into SelectProvinceSubjectActivity's fields when that activity calls
 * ARouter's inject. canSkip and from keep their current values when their extras are absent.
 */
package com.beltevan.phone.android.business.select

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SelectProvinceSubjectActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as SelectProvinceSubjectActivity
        substitute.canSkip = substitute.intent.getBooleanExtra(
            "canSkip", substitute.canSkip
        )

        // No fallback is passed here, so a missing extra replaces the "province" initial value
        // with null.
        substitute.selectType = substitute.intent.getStringExtra("selectType")

        substitute.from = substitute.intent.getIntExtra("from", substitute.from)
    }
}
