/*
 * Holds address-screen state for the activity: a select-mode flag plus LiveData for the title and
 * the chosen address. The setters assign value, so they must run on the main thread.
 */
package com.beltevan.phone.android.business.mine.address

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity

class AddressViewModel : ViewModel() {

    /**
     * 地址模式
     */
    var selectMode = false

    val titleLiveData = MutableLiveData<String>()

    val addressLiveData = MutableLiveData<AddressEntity>()

    fun setAddress(addressEntity: AddressEntity?) {
        addressLiveData.value = addressEntity
    }

    fun setTitle(title: String) {
        titleLiveData.value = title
    }

}
