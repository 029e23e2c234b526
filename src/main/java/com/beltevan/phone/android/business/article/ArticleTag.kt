package com.beltevan.phone.android.business.article

import java.io.Serializable

/**
 * A label on an article row; colours are "#AARRGGBB" strings.
 */
data class ArticleTag(
    val backgroundColor: String,
    val borderColor: String,
    val textColor: String,
    val text: String
) : Serializable
