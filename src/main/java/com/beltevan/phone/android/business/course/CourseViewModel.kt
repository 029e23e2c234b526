/*
 * Holds the course screen state as LiveData. loadCourseDetail fans one CourseDetailEntity out into
 * separate streams for the course, lessons, comments, access flags, default video and detail text.
 * Progress and the branch school video are pushed by their own setters. Every write uses .value,
 * so callers must be on the main thread. Until a detail is loaded, observers receive nothing
 * except accessStatusLiveData.
 */
package com.beltevan.phone.android.business.course

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.beltevan.phone.android.business.article.Comment

class CourseViewModel : ViewModel() {

    /**
     * Keeps the last loaded entity for synchronous reads; it stays null until loadCourseDetail
     * runs.
     */
    var courseDetail: CourseDetailEntity? = null
        private set
    val courseDetailLiveData: MutableLiveData<CourseDetailEntity> = MutableLiveData()
    val branchSchoolVideoLiveData: MutableLiveData<BranchSchoolVideoEntity> = MutableLiveData()
    val lessonsLiveData: MutableLiveData<List<Lesson>> = MutableLiveData()
    val hasAccessLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val commentsLiveData: MutableLiveData<List<Comment>> = MutableLiveData()
    /**
     * Starts as true, so access reads as allowed before any detail arrives.
     */
    val accessStatusLiveData: MutableLiveData<Boolean> = MutableLiveData(true)
    val detailTextLiveData: MutableLiveData<String> = MutableLiveData()
    val defVideoLiveData: MutableLiveData<Video> = MutableLiveData()
    val progressLiveData: MutableLiveData<Int> = MutableLiveData()

    fun loadCourseDetail(courseDetailEntity: CourseDetailEntity) {
        this.courseDetail = courseDetailEntity
        courseDetailLiveData.value = courseDetailEntity
        lessonsLiveData.value = courseDetailEntity.lessons
        commentsLiveData.value = courseDetailEntity.comments

        // set has_access && hasAccess
        accessStatusLiveData.value = courseDetailEntity.has_access
        // Both access streams receive the same has_access value.
        hasAccessLiveData.value = courseDetailEntity.has_access
        // The default video is forced not to autoplay; a null result from getDefVideo is posted as
        // null.
        defVideoLiveData.value = courseDetailEntity.getDefVideo()?.apply { isAutoPlay = false }
        setDetailText(courseDetailEntity.detail)
    }

    fun setProgress(progress: Int) {
        // Posts only on change, so calling setProgress(40) twice notifies observers once.
        if (progressLiveData.value == null || progressLiveData.value != progress) {
            progressLiveData.value = progress
        }
    }

    fun setDetailText(text: String) {
        detailTextLiveData.value = text
    }

    fun setBranchSchoolVideo(videoEntity: BranchSchoolVideoEntity) {
        branchSchoolVideoLiveData.value = videoEntity
    }

}
