/*
 * Gson model of one course page, holding its banners and course list, with course_list named as
 * the JSON key.
 */
package com.beltevan.phone.android.business.main.ui.course

import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.data.Banner
import java.io.Serializable

data class CoursePageEntity(
    val banners: List<Banner>,
    val course_list: List<CourseDetailEntity>,
) : Serializable
