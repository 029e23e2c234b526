/*
 * Carries the choices for filtering exams (provinces, a subject tree and years), with Gson reading
 * the JSON key subject_tree into subjectTree.
 */
package com.beltevan.phone.android.business.main.ui.exam

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.business.main.ui.announcement.YearFilterEntity
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import java.io.Serializable

data class ExamFilterResponse(
  val provinces: List<ProvinceEntity>,
  @SerializedName("subject_tree") val subjectTree: List<SubjectEntity>,
  val years: List<YearFilterEntity>
) : Serializable
