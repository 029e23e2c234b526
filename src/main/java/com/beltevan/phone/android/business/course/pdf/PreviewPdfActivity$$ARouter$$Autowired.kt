/*
 * Fills the URL and description of a PreviewPdfActivity from its intent, after fetching the
 * SerializationService from ARouter; each field is handled on its own.
 */
package com.beltevan.phone.android.business.course.pdf

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "pdfUrl" into url; "pdfTitle" into description; a missing extra keeps the field's value.
class `PreviewPdfActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as PreviewPdfActivity
        substitute.url = substitute.intent.getStringExtra("pdfUrl") ?: substitute.url
        // The extra is named "pdfTitle" but lands in description, so a sender must use the extra
        // name, not the field name.
        substitute.description = substitute.intent.getStringExtra("pdfTitle") ?: substitute.description
    }
}
