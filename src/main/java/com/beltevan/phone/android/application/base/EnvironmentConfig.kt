/*
 * Chooses the server environment once per process and sets the API and H5 base URLs from it. Debug
 * builds can replace the environment and the H5 URL with values saved in the prefs_env_host shared
 * preferences.
 */
package com.beltevan.phone.android.application.base

import android.content.Context
import kotlin.properties.Delegates

object EnvironmentConfig {

    // region Variables

    private var initialized = false

    var environment: Environment by Delegates.notNull()

    var BASE_API_URL: String by Delegates.notNull()

    var BASE_H5_URL: String by Delegates.notNull()

    // endregion

    fun init(context: Context) {
        // Later calls keep the first result, even when given another context.
        if (initialized) {
            return
        }
        environment = getDefaultEnvironment()
        loadSavedEnvironment(context)
        // Local, Staging and Release share the same URLs; any other value leaves both URLs unset,
        // so reading them throws.
        when (environment) {
            Environment.Local, Environment.Staging, Environment.Release -> {
                BASE_API_URL = "https://api.app.example"
                BASE_H5_URL = "https://h5.app.example"
            }
            else -> {
            }
        }
        // Runs after the when so that a saved H5 URL overrides the per-environment one; a debug
        // build with a saved base_h5_url keeps the environment's API URL but uses the saved H5
        // URL.
        loadSavedH5Url(context)
        initialized = true
    }

    private fun loadSavedEnvironment(context: Context) {
        if (!AppConfig.isDebug()) {
            return
        }
        val sharedPreferences = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val environmentName = sharedPreferences.getString("environment", null)
        if (environmentName.isNullOrBlank()) {
            return
        }
        @Suppress("RemoveRedundantQualifierName")
        val savedEnvironment = Environment.fromName(environmentName)
        // When fromName does not recognise the name it returns null, and the Release default
        // stays.
        if (savedEnvironment != null) {
            environment = savedEnvironment
        }
    }

    private fun loadSavedH5Url(context: Context) {
        if (!AppConfig.isDebug()) {
            return
        }
        val sharedPreferences = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val h5Url = sharedPreferences.getString("base_h5_url", null)
        if (h5Url.isNullOrBlank()) {
            return
        }
        BASE_H5_URL = h5Url
    }

    private fun getDefaultEnvironment(): Environment {
        return Environment.Release
    }
}
