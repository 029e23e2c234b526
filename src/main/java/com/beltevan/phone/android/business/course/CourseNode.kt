package com.beltevan.phone.android.business.course

import com.chad.library.adapter.base.entity.node.BaseExpandNode

/**
 * A row of the course timetable: a lesson with its videos, or a video.
 */
abstract class CourseNode : BaseExpandNode()
