/*
 * Feeds the forum tabs to a ViewPager from one list of pairs. The count is the list size, a page's
 * fragment is the pair's second value and its title the first, and only the visible page is
 * resumed.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Each pair is a tab title and its page, in tab order.
 */
class BbsPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Pair<String, Fragment>>) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position].second

    override fun getPageTitle(position: Int): CharSequence = fragments[position].first
}
