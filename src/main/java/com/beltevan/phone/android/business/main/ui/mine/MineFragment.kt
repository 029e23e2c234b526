/*
 * The personal "mine" tab: it inflates its layout, wires each entry to a screen opened through
 * ARouter paths, and redraws the login-dependent header on every resume. The header reads the
 * shared login state and profile from UserManager, so it reflects whatever changed while the
 * fragment was paused. Entries for the profile go through LoginManager.checkLogin before
 * navigating. A result delivered to onActivityResult under request code 1234 is treated as a scan
 * and opens the redeem-code screen with the scanned text.
 */
package com.beltevan.phone.android.business.main.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.main_tab_fragment_mine.*
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {

    /**
     * Lazy, so the repository's api is only obtained on first use.
     */
    private val mineService by lazy {
        MineRepository.mineApi
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dashboardViewModel =
            ViewModelProvider(this).get(DashboardViewModel::class.java)

        return inflater
            .inflate(R.layout.main_tab_fragment_mine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Runs once per view creation, from onViewCreated, and attaches a listener to each tappable
     * entry of the page.
     */
    private fun bindClickListeners() {
        itemMyLike.setOnClickListener {
            navigateToMyLike()
        }
        itemMyCourse.setOnClickListener {
            navigateToMyCourse()
        }
        itemMyOrder.setOnClickListener {
            navigateToMyOrder()
        }
        itemCoupon.setOnClickListener {
            ARouter.getInstance().build("/main/couponList")
                .withString("pageType", "view")
                .navigation(requireContext())
        }
        itemRedeemCode.setOnClickListener {
            navigateToRedeemCode()
        }
        itemAddress.setOnClickListener {
            ARouter.getInstance().build("/main/address")
                .withString("pageType", "manage")
                .navigation(requireContext())
        }
        tvUserName.setOnClickListener {
            //未登录下的用户名则不触发事件
            if (!UserManager.isLogin()) return@setOnClickListener
            ARouter.getInstance().build("/mine/userInfo").navigation(requireContext())
        }
        tvUserName.setOnClickListener {
            navigateToUserInfo()
        }
        // Title, hint, description and avatar all share navigateToUserInfo, so every profile tap
        // passes the same login check.
        tvUserTitle.setOnClickListener {
            navigateToUserInfo()
        }
        tvUserHint.setOnClickListener {
            navigateToUserInfo()
        }
        tvUserDesc.setOnClickListener {
            navigateToUserInfo()
        }
        ivAvatar.setOnClickListener {
            navigateToUserInfo()
        }
        itemMore.setOnClickListener {
            ARouter.getInstance().build("/mine/more").navigation(requireContext())
        }
        itemCustomerService.setOnClickListener {
            // Customer service is opened through a separate helper rather than an ARouter path.
            CustomerServicesNavigate.openCustomerServicesPage(requireContext())
        }

    }

    /**
     * The menu entry uses the default, so the target always receives a redeemCode extra, which is
     * empty unless it comes from a scan.
     */
    private fun navigateToRedeemCode(redeemCode: String = "") {
        ARouter.getInstance().build("/main/redeemCode").withString("redeemCode", redeemCode).navigation(requireActivity())
    }

    private fun navigateToMyCourse() {
        ARouter.getInstance().build("/main/myCourse").navigation(requireActivity())
    }

    private fun navigateToMyLike() {
        ARouter.getInstance().build("/main/myLike").navigation(requireActivity())
    }

    /**
     * "My order" always opens on the unpaid ("paying") tab.
     */
    private fun navigateToMyOrder(){
        ARouter.getInstance().build("/main/myOrder").withString("type", "paying").navigation(requireActivity())
    }

    private fun navigateToUserInfo(){
        // The navigation is the callback handed to LoginManager.checkLogin, so whether and when it
        // runs is decided there.
        LoginManager.checkLogin(requireContext()) {
            ARouter.getInstance().build("/mine/userInfo").navigation(requireContext())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1234 reach the scan handler; any other code is passed to
        // super alone.
        if (requestCode == 1234) {
            handleScanResult(resultCode, data)
        }
    }

    private fun handleScanResult(resultCode: Int, data: Intent?) {
        // The safe call makes result null when the Intent itself is null, and isNullOrEmpty below
        // covers that case together with a missing or empty extra.
        val result = data?.getStringExtra("scanResult")
        // Example: RESULT_OK with "ABC" opens the redeem screen with "ABC"; a cancelled result or
        // an empty string shows the toast instead.
        if (resultCode == Activity.RESULT_OK && !result.isNullOrEmpty()) {
            navigateToRedeemCode(result)
        } else {
            ToastUtils.show("未扫描到结果")
        }
    }
    override fun onResume() {
        super.onResume()
        // Rebinding on every resume keeps the header correct after returning from login or profile
        // screens opened from here.
        refreshUserInfo()
    }
    //每次进入需要刷新当前用户登录状态
    private fun refreshUserInfo() {
        bindUserInfo()
    }

    private fun bindUserInfo() {
        // Logged in shows the nickname and the loaded avatar and hides the logged-out group;
        // logged out does the reverse and shows the default avatar.
        if (UserManager.isLogin()) {
            tvUserName.visibility = View.VISIBLE
            // getMeEntity may return null, and each call is checked on its own, so the name and
            // the avatar URL are read separately.
            tvUserName.text = UserManager.getMeEntity()?.nick
            groupUnLoginText.visibility = View.GONE
            Glide.with(ivAvatar)
                .load(UserManager.getMeEntity()?.avatar_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.avatar_def)
                .into(ivAvatar)
        } else {
            groupUnLoginText.visibility = View.VISIBLE
            tvUserName.visibility = View.GONE
            // The default drawable goes through the same circle crop, so the avatar keeps one
            // shape in both states.
            Glide.with(ivAvatar)
                .load(R.drawable.avatar_def)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(ivAvatar)
        }
    }

    private fun requestPageData() {
        lifecycleScope.launch {
            showLoading()
            val mineEntity = try {
                mineService.getMinePage().dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            mineEntity ?: return@launch

            refreshUserInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound here rather than in onCreateView because the synthetic view
        // properties resolve against the fragment's view, which exists only once onCreateView has
        // returned.
        bindClickListeners()
    }
}
