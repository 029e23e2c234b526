/*
 * Shows a course's lessons and their videos as an expandable list that stays in step with a
 * CourseViewModel shared with the host activity. onViewCreated wires the adapter and the video tap
 * handler. onActivityCreated observes four LiveData sources: lesson list, access flag, selected
 * video and playback progress. Tapping a video publishes it as defVideoLiveData, and the observer
 * of that value then highlights it. Progress updates only move the current video's learned_rate
 * forward, then rebind that video's row inside the expanded lesson.
 */
package com.beltevan.phone.android.business.course.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.course.CourseViewModel
import com.beltevan.phone.android.business.course.Lesson
import com.beltevan.phone.android.business.course.Video
import com.beltevan.phone.android.business.course.timetable.adapter.TimetableAdapter
import kotlinx.android.synthetic.main.fragment_course_timetable.*

class CourseTimetableFragment : BaseFragment() {

    private val courseDetailViewModel by activityViewModels<CourseViewModel>()
    private val timetableAdapter = TimetableAdapter()

    // Only the first lesson holding at least one unfinished video is expanded. A lesson with null
    // videos never matches, because null == true is false. If every video is finished, nothing
    // expands. It is called before setList, so the flag is already set when the list reaches the
    // adapter.
    private fun expandFirstUnfinishedLesson(lessonList: List<Lesson>) {
        lessonList.firstOrNull { lesson ->
            lesson.videos?.any { video ->
                !video.isLearnFinished()
            } == true
        }?.isExpanded = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_timetable, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvList.adapter = timetableAdapter
        rvList.layoutManager = LinearLayoutManager(requireContext())
        // Non-Video nodes are ignored. A tapped video is flagged for autoplay and pushed into the
        // shared ViewModel, which also fires the defVideoLiveData observer below.
        timetableAdapter.videoProvider.itemClickListener = { item, _ ->
            (item as? Video)?.also {
                it.isAutoPlay = true
                courseDetailViewModel.defVideoLiveData.value = it
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseDetailViewModel.lessonsLiveData.observe(viewLifecycleOwner) {
            expandFirstUnfinishedLesson(it)
            timetableAdapter.setList(it)
        }
        // Access only changes the lock or play icons of video rows, so every row is redrawn.
        courseDetailViewModel.hasAccessLiveData.observe(viewLifecycleOwner) {
            timetableAdapter.videoProvider.unlocked = it
            timetableAdapter.videoProvider.getAdapter()?.notifyDataSetChanged()
        }
        courseDetailViewModel.defVideoLiveData.observe(viewLifecycleOwner) {
            timetableAdapter.videoProvider.selectedItem = it
            timetableAdapter.notifyDataSetChanged()
        }

        // Progress only ever moves forward. With learned_rate 30, a reported 0 becomes 1 and is
        // dropped, 30 is dropped, and 45 is stored.
        courseDetailViewModel.progressLiveData.observe(viewLifecycleOwner) { progress ->
            val currentVideo = courseDetailViewModel.defVideoLiveData.value ?: return@observe
            if (currentVideo.isLearnFinished()) {
                return@observe
            }
            // A reported progress of 0 still counts as started
            val currentProgress = if (progress == 0) 1 else progress
            if (currentProgress <= currentVideo.learned_rate) {
                return@observe
            }
            currentVideo.learned_rate = currentProgress

            // The row is refreshed only when the current video is a child of the first expanded
            // lesson. Otherwise the new rate is kept on the object, but no row is rebound.
            val parentNode =
                timetableAdapter.data
                    .firstOrNull {
                        it is Lesson && it.isExpanded
                    } ?: return@observe
            val childNode = parentNode.childNode ?: return@observe
            val videoIndex = childNode.indexOf(currentVideo)
            if (videoIndex == -1) {
                return@observe
            }
            // Puts the same video object back at its child index so its row rebinds with the new
            // rate.
            timetableAdapter.nodeSetData(
                parentNode,
                videoIndex,
                currentVideo
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
