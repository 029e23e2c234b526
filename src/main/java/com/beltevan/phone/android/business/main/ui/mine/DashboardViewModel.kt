package com.beltevan.phone.android.business.main.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.v

class DashboardViewModel : ViewModel() {

    /**
     * The apply block runs once, when the view model is constructed.
     */
    private val _text = v<String>().apply {
        m("This is dashboard Fragment")
    }
}
