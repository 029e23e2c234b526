/*
 * An empty ViewModel that declares no state or methods.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import androidx.lifecycle.ViewModel

class AnnouncementViewModel : ViewModel()
