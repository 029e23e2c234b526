/*
 * Empty ViewModel with no state; ExamFragment obtains one in onCreate.
 */
package com.beltevan.phone.android.business.main.ui.exam

import androidx.lifecycle.ViewModel

class ExamViewModel : ViewModel()
