/*
 * Fills courseId of an OfflineCourseDetailActivity from its intent's "id" extra, after fetching
 * the SerializationService from ARouter.
 */
package com.beltevan.phone.android.business.course.offline.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "id" into courseId; a missing extra keeps the field's value.
class `OfflineCourseDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // Any other target class makes this cast throw ClassCastException before a field is
        // written.
        val substitute = target as OfflineCourseDetailActivity
        substitute.courseId = substitute.intent.getIntExtra("id", substitute.courseId)
    }
}
