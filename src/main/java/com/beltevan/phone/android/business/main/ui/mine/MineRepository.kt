/*
 * Keeps one MineApi, built by ServiceLocator on first access and reused.
 */
package com.beltevan.phone.android.business.main.ui.mine

import lib.platform.network.cache.ServiceLocator

object MineRepository {
    val mineApi: MineApi by lazy { ServiceLocator.create(MineApi::class.java) }
}
