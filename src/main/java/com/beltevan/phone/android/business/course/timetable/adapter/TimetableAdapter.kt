/*
 * Routes Lesson nodes to LessonProvider as type 1 and Video nodes to VideoProvider as type 2. The
 * fragment reaches videoProvider directly to set the click listener, unlock state and selection.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.beltevan.phone.android.business.course.Lesson
import com.beltevan.phone.android.business.course.Video

class TimetableAdapter : BaseNodeAdapter() {

    private val chapterProvider = LessonProvider()
    val videoProvider = VideoProvider()

    init {
        addNodeProvider(chapterProvider)
        addNodeProvider(videoProvider)
    }

    /**
     * These numbers must match each provider's itemViewType. Any other node type gets -1, which no
     * registered provider handles.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int = when (data[position]) {
        is Lesson -> 1
        is Video -> 2
        else -> -1
    }
}
