package com.beltevan.phone.android.base

import android.view.View
import androidx.fragment.app.Fragment
import java.util.HashMap

open class BaseFragment : Fragment(), LoadingHost {

    private var loadingDialog: LoadingDialogFragment? = null
    private var cachedViews: HashMap<Int, View>? = null

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * A new dialog replaces the old one on each call. Unlike BaseActivity, show runs without an isAdded
     * check.
     */
    override fun showLoading() {
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialogFragment.Factory.create()
        loadingDialog?.show(childFragmentManager, null)
    }

    override fun hideLoading() {
        loadingDialog?.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
