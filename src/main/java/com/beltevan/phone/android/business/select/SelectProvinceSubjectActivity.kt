/*
 * Hosts the province and subject selection screen. It reads its routing extras, passes the skip
 * flag to a shared view model, loads setup data from the school API into that view model, and
 * shows a loading indicator while the view model reports updating. Finishing first asks the view
 * model to update the info, then uses the from value to decide whether to open the main route.
 */
package com.beltevan.phone.android.business.select

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.data.SchoolApiService
import com.beltevan.phone.android.feature.user.UserManager
import lib.platform.network.cache.ServiceLocator
import kotlinx.coroutines.launch

@Route(path = "/main/selectProvinceAndSubject")
class SelectProvinceSubjectActivity : BaseActivity() {

    private lateinit var selectProvinceSubjectViewModel: SelectProvinceSubjectViewModel

    @JvmField
    @Autowired(name = "canSkip", required = false)
    var canSkip: Boolean = true
    @JvmField
    @Autowired(name = "selectType", required = false)
    var selectType: String? = "province"

    @JvmField
    @Autowired(name = "from", required = false)
    var from: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before anything else so that canSkip, selectType and from hold the
        // extras before they are read below.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_area_target)
        selectProvinceSubjectViewModel = ViewModelProvider(this).get(SelectProvinceSubjectViewModel::class.java)
        selectProvinceSubjectViewModel.setCanSkip(canSkip)

        // The subject type jumps straight to the target fragment and pops the area fragment, so
        // pressing back does not return to it.
        if (selectType == "subject") {
            navigateToTargetFragment()
        }

        loadProvinceData()
        observeViewModel()
    }

    override fun finish() {
        // The real finish runs inside this coroutine, only after updateInfo has been called for
        // from values 1 to 3.
        lifecycleScope.launch{
            // From values 2 and 3 always open the main route. Value 1 opens it only if setup is
            // done. Any other value just closes.
            when (from){
                1-> {selectProvinceSubjectViewModel.updateInfo()}
                2 -> {selectProvinceSubjectViewModel.updateInfo()
                    navigateToMainRoute()
                    super.finish()
                    return@launch
                }
                3 -> {selectProvinceSubjectViewModel.updateInfo()
                    navigateToMainRoute()
                    super.finish()
                    return@launch
                }
                else -> {
                    super.finish()
                    return@launch
                }
            }
            // A null user entity counts as not set up, so the activity closes without opening
            // main.
            val entityHasSetup = UserManager.getMeEntity()?.isSetProvinceAndSubject() ?: false
            //如果第一次进入app 科目和省份暂未设置，初始化成功再回到首页
            if (entityHasSetup){
                navigateToMainRoute()
            }
            super.finish()
        }
    }

    private fun observeViewModel() {
        // Every emission opens the main route, whatever its value.
        selectProvinceSubjectViewModel.getSkipEnabled().observe(this) {
            navigateToMainRoute()
        }
        selectProvinceSubjectViewModel.getUpdating().observe(this) {
            // A null value is handled like false and hides the indicator.
            if (it == true) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    private fun navigateToTargetFragment() {
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.selectAreaFragment, true)
            .build()

        Navigation.findNavController(this, R.id.nav_host_fragment)
            .navigate(R.id.selectTargetFragment, null, navOptions)
    }

    private fun loadProvinceData() {
        lifecycleScope.launch {
            showLoading()
            // Any exception yields null, so the view model is left unchanged.
            val data = try {
                ServiceLocator
                    .create(SchoolApiService::class.java, EnvironmentConfig.BASE_API_URL)
                    .initSetting().dataSafe
            } catch  (e: Exception){
                hideLoading()
                null
            }

            data?.let {
                selectProvinceSubjectViewModel.applyResponse(it)
            }
            hideLoading()
        }
    }

    private fun navigateToMainRoute() {
        // The activity is used as the navigation context, and this call does not close it.
        ARouter.getInstance().build("/main/main").navigation(this)
    }
}
