/*
 * Holds no state or logic; BbsFragment obtains it in onCreate.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import androidx.lifecycle.ViewModel

class BbsViewModel : ViewModel() {

}
