package com.beltevan.phone.android.base

import android.view.View
import androidx.fragment.app.Fragment
import java.util.HashMap

open class BaseFragment : Fragment(), PageVisibilityListener {

    private var loadingDialog: LoadingDialogFragment? = null
    private var cachedViews: HashMap<Int, View>? = null

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * A new dialog replaces the old one on each call. Unlike BaseActivity, Q1 runs without an S()
     * check.
     */
    override fun onPageShown() {
        val fragmentManager = p()
        loadingDialog?.G1()
        loadingDialog = LoadingDialogFragment.Factory.create()
        loadingDialog?.Q1(fragmentManager, null)
    }

    override fun onPageHidden() {
        loadingDialog?.G1()
    }

    override fun q0() {
        super.q0()
        clearCachedViews()
    }
}
