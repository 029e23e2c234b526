package com.beltevan.phone.android.business.main.ui.course

import androidx.lifecycle.ViewModel

/**
 * Declares no members, so it keeps no state across configuration changes.
 */
class CourseViewModel : ViewModel()
