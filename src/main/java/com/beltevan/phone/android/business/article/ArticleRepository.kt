/*
 * Holds one ArticleApi, made by ServiceLocator on first access to instance and reused afterwards.
 */
package com.beltevan.phone.android.business.article

import lib.platform.network.cache.ServiceLocator

object ArticleRepository {
    val instance: ArticleApi by lazy { ServiceLocator.create(ArticleApi::class.java) }
}
