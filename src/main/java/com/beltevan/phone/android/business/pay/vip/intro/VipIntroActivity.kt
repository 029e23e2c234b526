/*
 * Shows the VIP products as pages of a ViewPager, with one VipCardIntroFragment per product and a
 * TabLayout linked to the pager. onCreate injects the preselected productId, sets the layout,
 * wires the buttons and requests the list. The result is kept in vipList and drives both the pager
 * and the buy button. The buy button reads the pager's current position to pick the product it
 * sends to the order page.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.pay.VipGoodsEntity
import com.beltevan.phone.android.business.pay.vip.intro.adapter.VipIntroPagerAdapter
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.StatusBarUtils

import kotlinx.coroutines.launch

@Route(path = "/vip/vipIntro")
class VipIntroActivity : BaseActivity() {

    /**
     * Without a name, ARouter injects this field from the extra keyed by the field name.
     */
    @Autowired
    @JvmField
    var productId: Int = 0 // 默认选中的 product id
    private var vipList: List<VipGoodsEntity>? = null

    private fun initView() {
        val statusBarColor = resources.getColor(R.color.vip_payment_bg)
        with(StatusBarUtils) { setStatusBarColor(statusBarColor, true) }
        findViewById<Toolbar>(ViewIds.toolBar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(ViewIds.tvCustomerService).setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }
        findViewById<TextView>(ViewIds.tvBuy).setOnClickListener {
            vipList?.let {
                // getOrNull guards against an empty list or a position with no entry, so the click
                // then does nothing.
                val currentVip = it.getOrNull(findViewById<ViewPager>(ViewIds.viewPager).currentItem)
                currentVip?.let {
                    ARouter.getInstance().build("/main/orderDetail")
                        .withInt("productId", currentVip.id)
                        .withString("productType", "vip")
                        .navigation(this)
                }
            }
        }
    }

    /**
     * Returns the position of the first entity whose id equals productId, or -1 if none does; for
     * example, ids [3, 7, 9] with productId 7 give 1.
     */
    private fun findSelectedIndex(vipGoodsList: List<VipGoodsEntity>): Int {
        var index = 0
        vipGoodsList.forEach { item ->
            if (item.id == productId) {
                // The labelled return leaves the whole function, so the scan stops at the first
                // match.
                return@findSelectedIndex index
            }
            index++
        }

        return -1
    }

    private fun setupViewPager(vipGoodsList: List<VipGoodsEntity>) {
        val fragments = ArrayList<VipCardIntroFragment>(vipGoodsList.size)
        vipGoodsList.forEach {
            fragments += VipCardIntroFragment.newInstance(it)
        }
        findViewById<ViewPager>(ViewIds.viewPager).apply {
            adapter = VipIntroPagerAdapter(supportFragmentManager, fragments)
        }

        findViewById<TabLayout>(ViewIds.tabLayout).apply {
            setupWithViewPager(this@VipIntroActivity.findViewById<ViewPager>(ViewIds.viewPager))
        }
        val index = findSelectedIndex(vipGoodsList)
        // Position 0 is the pager's default, so only a positive index needs to be set; -1 leaves
        // the first page selected.
        if (index > 0) {
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = index
        }
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            vipList = try {
                GoodsRepository.goodsService.getVipGoodsList()
                    .dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // On failure the pager gets an empty list and shows no pages, and the buy button does
            // nothing because vipList is null.
            setupViewPager(vipList ?: ArrayList<VipGoodsEntity>())
            hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_intro)
        initView()
        requestData()
    }
}
