/*
 * Routed coupon list screen that reads pageMode and useType from the route, fills in defaults, and
 * hosts two CouponListFragment tabs, valid and invalid, in a ViewPager tied to the TabLayout.
 * Whether taps select a coupon is passed to the tabs through the activity-scoped CouponViewModel
 * they share.
 */
package com.beltevan.phone.android.business.pay.coupon

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_coupon_list.*

/**
 * 优惠劵列表页面
 * */
@Route(path = "/main/couponList")
class CouponListActivity : BaseActivity() {
    private lateinit var couponViewModel: CouponViewModel

    @Autowired
    @JvmField
    var pageMode = "view"//查看模式、选择模式

    @Autowired
    @JvmField
    var useType: String? = null//使用类型

    private val fragments: List<CouponListFragment> by lazy {
        val fragmentValid = CouponListFragment.newInstance("valid", useType)
        fragmentValid.title = "可使用"

        val fragmentDone = CouponListFragment.newInstance("invalid", useType)
        fragmentDone.title = "不可用"

        listOf(fragmentValid, fragmentDone)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the @Autowired fields from the route's extras, so it has to run before pageMode
        // and useType are read below.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        if(pageMode.isNullOrEmpty()){//检查异常数据
            pageMode = "view"
        }
        if(useType.isNullOrEmpty()){//检查异常数据
            useType = "all"
        }
        couponViewModel = ViewModelProvider(this).get(CouponViewModel::class.java)
        // Only the exact value "select" turns on selection; any other mode makes coupon taps do
        // nothing.
        couponViewModel.isSelected = pageMode=="select"

        // The lazy fragments list is first read here, after the defaulting above, so both tabs
        // receive "all" when no useType was routed.
        viewPager.adapter = CouponPagerAdapter(
            supportFragmentManager,
            fragments
        )
        tabLayout.setupWithViewPager(viewPager)
    }
}
