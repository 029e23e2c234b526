/*
 * Holds no state or logic, and the books fragment obtains it through ViewModelProvider.
 */
package com.beltevan.phone.android.business.main.ui.books

import androidx.lifecycle.ViewModel

class BooksViewModel : ViewModel() {

}
