/*
 * Three environments; fromName needs the exact, case-sensitive constant name and returns null for
 * anything else, such as "release".
 */
package com.beltevan.phone.android.application.base

enum class Environment {
    Local, Staging, Release;

    companion object {
        fun fromName(name: String): Environment? = values().firstOrNull { it.name == name }
    }
}
