/*
 * Serves a fixed list of ExamListFragment pages to a ViewPager, in list order.
 */
package com.beltevan.phone.android.business.main.ui.exam.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.beltevan.phone.android.business.main.ui.exam.list.ExamListFragment

class ExamPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<ExamListFragment>) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
    override fun getCount() = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * The id is the hash of each fragment's "examFilterEntity" argument, so pages with equal
     * filters share an id. A missing argument hashes to 0.
     */
    override fun getItemId(position: Int) = fragments[position].arguments?.getSerializable("examFilterEntity").hashCode().toLong()
}
