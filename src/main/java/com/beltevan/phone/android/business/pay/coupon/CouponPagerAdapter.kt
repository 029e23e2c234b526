/*
 * Pages the given coupon list fragments in list order and titles each tab with that fragment's
 * title. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
 * others stay started.
 */
package com.beltevan.phone.android.business.pay.coupon

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CouponPagerAdapter(fm: FragmentManager, private val fragments: List<CouponListFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = fragments[position].title
}
