/*
 * Holds a single process-wide helper that sets up MMKV storage on first use, under filesDir/mmkv,
 * and hands out named stores: the default store, a store by ID, or a store for the current user.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import com.beltevan.phone.android.feature.user.UserManager
import com.tencent.mmkv.MMKV

class MmkvHelper(private val appContext: Context) {
    companion object {
        @Volatile
        private var INSTANCE: MmkvHelper? = null

        /**
         * Double-checked locking: the first caller's context is stored, and later calls return
         * that instance and ignore their own context.
         */
        fun getOrCreate(context: Context): MmkvHelper {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: MmkvHelper(context).also {
                    INSTANCE = it
                }
            }
        }
    }

    private var initialized = false

    fun getStore(mmapID: String): MMKV {
        ensureInitialized(appContext)
        return MMKV.mmkvWithID(mmapID)
    }

    fun getDefaultStore(): MMKV {
        ensureInitialized(appContext)
        return MMKV.defaultMMKV()
    }

    fun getUserStore(): MMKV {
        // Each signed-in user gets a store named by their id. With no user, every caller shares
        // the "user_guest" store.
        val mmapID = UserManager.getMeEntity()?.id?.toString() ?: "user_guest"
        return getStore(mmapID)
    }

    private fun ensureInitialized(context: Context) {
        if (!initialized) {
            initializeMmkv(context)
        }
    }

    fun initializeMmkv(context: Context) {
        if (initialized) {
            return
        }
        val appContext = context.applicationContext
        // The initialized flag keeps this at once per helper, and each store getter checks it
        // first.
        MMKV.initialize(appContext.filesDir.absolutePath + "/mmkv")
        initialized = true
    }
}
