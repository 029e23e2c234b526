/*
 * Holds the startup settings payload from the initSetting call: selectable provinces and subjects,
 * each with a default, plus year filter options, and is Serializable for Java serialization.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.business.main.ui.announcement.YearFilterEntity
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity

import java.io.Serializable

data class InitSettingResponse(
    val areas: List<ProvinceEntity>,
    val default_area: ProvinceEntity,
    val subjects: List<SubjectEntity>,
    val default_subject: SubjectEntity,
    val years: List<YearFilterEntity>
) : Serializable
