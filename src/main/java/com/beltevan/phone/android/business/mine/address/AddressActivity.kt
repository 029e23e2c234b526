/*
 * Hosts the address screen. The injected mode becomes the AddressViewModel's selectMode, and the
 * action bar title follows titleLiveData. Only "select" turns selection on; "manage" is the
 * default.
 */
package com.beltevan.phone.android.business.mine.address

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity

@Route(path = "/main/address")
class AddressActivity : BaseActivity() {

    @JvmField
    @Autowired
    var mode: String = "manage"

    private lateinit var addressViewModel: AddressViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        // ViewModelProvider(this) scopes the ViewModel to this activity, so any lookup with this
        // activity as owner gets the same instance.
        addressViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        addressViewModel.selectMode = mode == "select"

        // Tied to this activity's lifecycle, so titles apply only while it is active.
        addressViewModel.titleLiveData.observe(this) {
            supportActionBar?.title = it
        }
    }
}
