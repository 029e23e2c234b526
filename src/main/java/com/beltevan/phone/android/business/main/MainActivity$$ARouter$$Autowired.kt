/*
 * Sets a MainActivity's tabIndex from the "selectIndex" int extra; inject fetches the
 * SerializationService from ARouter first.
 */
package com.beltevan.phone.android.business.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "selectIndex" into tabIndex; a missing extra keeps the field's value.
class `MainActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as MainActivity
        // For example, tabIndex 0 with no extra stays 0, and an intent carrying selectIndex 2
        // makes it 2.
        substitute.tabIndex = substitute.intent.getIntExtra("selectIndex", substitute.tabIndex)
    }
}
