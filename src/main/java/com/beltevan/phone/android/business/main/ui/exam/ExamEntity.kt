/*
 * Holds one exam paper's record and lets download code treat it as a file, named by its title and
 * fetched from the question URL, never the answer URL.
 */
package com.beltevan.phone.android.business.main.ui.exam

import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import java.io.Serializable

data class ExamEntity(val answer_url: String?,
                      val area_id: Int,
                      val created_at: String,
                      val deleted_at: Any,
                      val id: Int,
                      val is_publish: Boolean,
                      val question_url: String,
                      val stage_id: Int,
                      val subject_id: Int,
                      val title: String,
                      val year: Int) : Serializable, DownloadableFile {
  /**
   * The title becomes the download name, so two exams with the same title give the same name.
   */
  override fun fileName() = title

  /**
   * answer_url, which may be null, is not offered for download.
   */
  override fun fileUrl() = question_url
}
