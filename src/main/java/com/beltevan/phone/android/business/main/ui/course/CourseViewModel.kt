package com.beltevan.phone.android.business.main.ui.course

import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

/**
 * Holds the course service, created on first use.
 */
class CourseViewModel : ViewModel() {
    val courseService: CourseApi by lazy { ServiceLocator.create(CourseApi::class.java, EnvironmentConfig.BASE_API_URL) }
}
