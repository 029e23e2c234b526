/*
 * Holds one MessageApi, created by ServiceLocator on first access and shared afterwards.
 */
package com.beltevan.phone.android.business.message

import lib.platform.network.cache.ServiceLocator

object MessageRepository {
    val messageApi: MessageApi by lazy { ServiceLocator.create(MessageApi::class.java) }
}
