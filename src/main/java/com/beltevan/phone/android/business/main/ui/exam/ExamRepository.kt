/*
 * Holds one ExamApi client, built lazily through ServiceLocator against the configured base API
 * URL on first access.
 */
package com.beltevan.phone.android.business.main.ui.exam

import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

object ExamRepository {
    val examService by lazy {
        ServiceLocator.create(
            ExamApi::class.java,
            EnvironmentConfig.BASE_API_URL
        )
    }
}
