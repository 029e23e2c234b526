/*
 * A ViewModel holding a private LiveData string preset to fixed placeholder text.
 */
package com.beltevan.phone.android.business.main.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
}
