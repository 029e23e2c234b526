/*
 * One page of the course tab; ID defaults to null and is filled for subject pages.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

/**
 * One page of the course tab. type is "subject" (courses of the subject ID), "follow" (videos of
 * followed authors) or "video" (hot videos).
 */
data class Category(
    val type: String,
    val title: String,
    val ID: Int? = null
) : Serializable {
    /**
     * Exact match, so "Subject" or any other spelling gives false.
     */
    val isSubject: Boolean
        get() = type == "subject"
}
