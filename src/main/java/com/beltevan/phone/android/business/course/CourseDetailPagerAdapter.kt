/*
 * Serves a fixed tab list to a ViewPager. Count, fragment and title all come from the same pages
 * entry, the fragment being the instance that entry holds, and only the visible page is resumed.
 */
package com.beltevan.phone.android.business.course

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CourseDetailPagerAdapter(
    fragmentManager: FragmentManager,
    private val pages: List<CoursePageEntity>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].name
}
