/*
 * Performs ARouter field injection for the book package detail screen. It looks up the
 * serialization service, then copies the routed extra into the activity.
 */
package com.beltevan.phone.android.business.book

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the "id" intent extra into BookPackageDetailActivity.packageId
class `BookPackageDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as BookPackageDetailActivity
        // The field's current value is the fallback, so a missing extra leaves packageId
        // unchanged, which is 0 unless it was set earlier.
        substitute.packageId = substitute.intent.getIntExtra(
            "id", substitute.packageId
        )
    }
}
