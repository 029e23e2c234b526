/*
 * Gson model of the course filter headers: the province list and subject tree offered as filters.
 */
package com.beltevan.phone.android.business.main.ui.course

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import java.io.Serializable

data class CourseFilterResponse(
    val provinces: List<ProvinceEntity>,
    @field:SerializedName("subject_tree")
    val subjectTree: List<SubjectEntity>,
) : Serializable
