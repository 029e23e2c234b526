/*
 * Shows a tabbed screen of three pages (information, discussion list and selection) in a pager
 * linked to a tab layout. After the layout is inflated, onViewCreated builds the page list, hands
 * it to BbsPagerAdapter on the child fragment manager, and links the tabs to the pager. Views are
 * fetched through findCachedView. Its cache lives only as long as one view hierarchy and is
 * emptied in onDestroyView.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.bbs.discuss.list.DiscussListFragment
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationFragment
import com.beltevan.phone.android.business.main.ui.bbs.selection.SelectionFragment

class BbsFragment : BaseFragment() {

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * This is lazy because getString needs the fragment to be attached, and it is first read in
     * onViewCreated. List order is page and tab order, and the same page instances are reused if
     * the view is rebuilt.
     */
    private val fragmentList: List<Pair<String, Fragment>> by lazy {
        listOf(
            getString(R.string.bbd_information) to  InformationFragment(),
            getString(R.string.bbd_discuss) to DiscussListFragment(),
            getString(R.string.bbd_selection) to SelectionFragment())
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is gone, getView() is null, so the call returns
            // null and caches nothing. A null found by findViewById is stored but looked up again
            // on the next call.
            val root = getView() ?: return null as T
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached first, so the tab layout finds pages to build tabs from when it
        // is linked below.
        findCachedView<ViewPager>(ViewIds.viewPager).adapter = BbsPagerAdapter(childFragmentManager, fragmentList)
        findCachedView<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findCachedView<ViewPager>(ViewIds.viewPager))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(BbsViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bbs_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied so a later view hierarchy never gets views belonging to the
        // destroyed one.
        clearViewCache()
    }
}
