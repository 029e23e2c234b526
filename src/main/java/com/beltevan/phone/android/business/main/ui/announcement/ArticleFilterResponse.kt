/*
 * Carries the options returned by getArticleFilter as four lists (provinces, sorts, subjects and
 * target counts) and is Serializable.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import java.io.Serializable

data class ArticleFilterResponse(
    val provinces: List<ProvinceEntity>,
    val sorts: List<SortFilterEntity>,
    val subjects: List<SubjectEntity>,
    val target_count: List<TargetCountFilterEntity>,
) : Serializable
