/*
 * Hosts the order screen: three tabs, each a MyOrderFragment for one order type, shown in a
 * ViewPager linked to a TabLayout. Routing injects pageType, which picks the starting tab, and
 * payStatus, which decides where back leads. Injection runs first in onCreate, so both fields are
 * set before the tabs are built.
 */
package com.beltevan.phone.android.business.mine.order

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import kotlinx.android.synthetic.main.activity_my_order.*

@Route(path = "/main/myOrder")
class MyOrderActivity : BaseActivity() {
    @Autowired
    @JvmField
    var payStatus: String? = null

    @Autowired
    @JvmField
    var pageType: String = "bought"

    private val fragmentList by lazy {
        listOf(
                MyOrderPageEntity("bought", getString(R.string.my_order_purchased), MyOrderFragment.newInstance("bought")),
                MyOrderPageEntity("paying", getString(R.string.my_order_un_pay), MyOrderFragment.newInstance("paying")),
                MyOrderPageEntity("refound", getString(R.string.my_order_refunded), MyOrderFragment.newInstance("refound")),
        )
    }

    // Returns the tab whose type equals pageType, falling back to the first tab. For example,
    // "paying" gives 1, and an unknown value gets -1 from indexOfFirst and so becomes 0.
    private fun getDefaultTabIndex(): Int {
        val defaultIndex = 0
        val selectedIndex = fragmentList.indexOfFirst {
            it.type == pageType
        }
        return if (selectedIndex != -1) selectedIndex else defaultIndex
    }

    override fun onBackPressed() {
        // After a successful payment, back opens the main screen on its MINE tab, and super still
        // finishes this screen afterwards.
        if (payStatus == "paySuccess") {
            ARouter.getInstance().build("/main/main")
                    .withInt("selectIndex", MainTabIndex.MINE.ordinal).navigation(this)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)

        viewPager.apply {
            adapter = MyOrderPagerAdapter(supportFragmentManager, fragmentList)
        }
        tabLayout.apply {
            setupWithViewPager(viewPager)
            getTabAt(getDefaultTabIndex())?.select()
        }
    }
}
