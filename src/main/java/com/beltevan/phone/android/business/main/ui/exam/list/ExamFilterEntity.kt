/*
 * Holds the exam list filter: required subject and stage ids, optional year and province;
 * Serializable so it fits in a Bundle.
 */
package com.beltevan.phone.android.business.main.ui.exam.list

import java.io.Serializable

data class ExamFilterEntity(
        val subjectId: Int,
        val stageId: Int,
        val year: Int? = null,
        val provinceId: Int? = null
) : Serializable
