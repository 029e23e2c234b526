/*
 * Holds one AnnouncementService, created by ServiceLocator against EnvironmentConfig.BASE_API_URL
 * on first access and then reused.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

object AnnouncementRepository {

    val announcementService by lazy {
        ServiceLocator.create(
            AnnouncementService::class.java,
            EnvironmentConfig.BASE_API_URL
        )
    }
}
