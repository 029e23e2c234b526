/*
 * Keeps one LoginApi, built by ServiceLocator on first use of api and reused afterwards.
 */
package com.beltevan.phone.android.business.login

import lib.platform.network.cache.ServiceLocator

object LoginRepository {
    val api: LoginApi by lazy { ServiceLocator.create(LoginApi::class.java) }
}
