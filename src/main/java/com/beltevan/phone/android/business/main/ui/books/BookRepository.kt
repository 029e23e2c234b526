/*
 * Lazily creates, on first access, a single BookApi client from ServiceLocator bound to the base
 * API URL.
 */
package com.beltevan.phone.android.business.main.ui.books

import com.beltevan.phone.android.application.base.EnvironmentConfig
import lib.platform.network.cache.ServiceLocator

object BookRepository {
    val bookService: BookApi by lazy {
        ServiceLocator.create(
            BookApi::class.java,
            EnvironmentConfig.BASE_API_URL
        )
    }
}
