/*
 * Serves the given VideoListFragment instances by position, so list order is tab order. Only the
 * current page is resumed; the others stay started.
 */
package com.beltevan.phone.android.business.video.hotvideo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per video category; the tab title is the category name.
 */
class VideoCategoryPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<VideoListFragment>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = fragments[position].tagName
}
