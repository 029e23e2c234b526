package com.beltevan.phone.android.business.course

import androidx.fragment.app.Fragment

/**
 * One tab of a detail page: its title and its fragment.
 */
data class CoursePageEntity(
    val name: String,
    val fragment: Fragment
)
