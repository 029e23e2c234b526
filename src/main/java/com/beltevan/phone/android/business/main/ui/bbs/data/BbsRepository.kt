/*
 * One BbsApi for EnvironmentConfig.BASE_API_URL, built on first access; the URL is read only at
 * that moment.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

object BbsRepository {
    val bbsApi: BbsApi by lazy { ServiceLocator.create(BbsApi::class.java, EnvironmentConfig.BASE_API_URL) }
}
