package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

/**
 * A banner image; push_url is the page a tap opens.
 */
data class Banner(
    val id: Int,
    val pic_url: String?,
    val push_url: String?
) : Serializable
