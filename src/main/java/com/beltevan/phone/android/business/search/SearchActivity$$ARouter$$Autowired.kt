/*
 * Sets SearchActivity.productType when ARouter's inject runs for it. That value chooses the
 * adapter, the hint and the search call, and any value other than exam or course searches
 * articles. Any other target makes the cast throw.
 */
package com.beltevan.phone.android.business.search

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "productType" into productType; a missing extra keeps the field's value.
class `SearchActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as SearchActivity
        substitute.productType = substitute.intent.getStringExtra("productType") ?: substitute.productType
    }
}
