/*
 * Each position gets a new CourseSubFragment whose "category" argument is that position's
 * Category.
 */
package com.beltevan.phone.android.business.main.ui.course.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.beltevan.phone.android.business.main.ui.course.Category
import com.beltevan.phone.android.business.main.ui.course.sub.CourseSubFragment

/**
 * One CourseSubFragment per category; the item id follows the category, so a reload with the same
 * categories keeps its pages.
 */
class CoursePagerAdapter(fragmentManager: FragmentManager, private val categories: List<Category>) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = categories.size

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for the item id, so a new
     * page is not made on every swipe.
     */
    override fun getItem(position: Int): Fragment = CourseSubFragment().apply {
        arguments = Bundle().apply { putSerializable("category", categories[position]) }
    }

    /**
     * Data-class hashCode covers type, title and ID, so equal categories share an id and a changed
     * title yields a new one.
     */
    override fun getItemId(position: Int) = categories[position].hashCode().toLong()

    override fun getPageTitle(position: Int): CharSequence = categories[position].title
}
