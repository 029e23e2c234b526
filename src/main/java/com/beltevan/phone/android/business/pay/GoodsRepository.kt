/*
 * Holds the one GoodsApi, created by ServiceLocator on first use.
 */
package com.beltevan.phone.android.business.pay

import lib.platform.network.cache.ServiceLocator

object GoodsRepository {
    val goodsService: GoodsApi by lazy { ServiceLocator.create(GoodsApi::class.java) }
}
