/*
 * Gives a ViewPager the order tabs: count, fragment and title come from the same pages entry, and
 * only the visible page is resumed.
 */
package com.beltevan.phone.android.business.mine.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyOrderPagerAdapter(fm: FragmentManager, private val pages: List<MyOrderPageEntity>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getPageTitle(position: Int): CharSequence = pages[position].title
}
