/*
 * Body that postVideoLearnRecord sends: a video id with its duration and total duration.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

data class VideoLearnRecordBody(
        val video_id: Int,
        val duration: Int,
        val total_duration: Int
) : Serializable
