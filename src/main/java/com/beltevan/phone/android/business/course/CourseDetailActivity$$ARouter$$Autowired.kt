/*
 * Writes the route's "id" into a CourseDetailActivity: inject looks up the SerializationService
 * through ARouter, casts the target and reads its intent.
 */
package com.beltevan.phone.android.business.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the intent extras "id" into courseId; a missing extra keeps the field's value.
class `CourseDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as CourseDetailActivity
        // getIntExtra also falls back when "id" holds a non-int value, so a string "5" leaves
        // courseId unchanged.
        substitute.courseId = substitute.intent.getIntExtra("id", substitute.courseId)
    }
}
