/*
 * Exposes one CourseApi built lazily for EnvironmentConfig.BASE_API_URL; getHomeService returns
 * that same instance every time.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

object HomeRepository {

    private val service: CourseApi by lazy { ServiceLocator.create(CourseApi::class.java, EnvironmentConfig.BASE_API_URL) }

    fun getHomeService(): CourseApi = service
}
