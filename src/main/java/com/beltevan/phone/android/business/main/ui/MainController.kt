/*
 * Switches one container between the main tab fragments, keeping each fragment alive by hiding it
 * instead of removing it. switchTab hides the fragment tagged with the current tab, then either
 * shows the fragment tagged with the requested tab or creates one and adds it under that tag.
 * currentTab starts at ANNOUNCEMENT, so the first call hides nothing unless a fragment already
 * carries that tag.
 */
package com.beltevan.phone.android.business.main.ui

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.announcement.AnnouncementFragment
import com.beltevan.phone.android.business.main.ui.books.BooksFragment
import com.beltevan.phone.android.business.main.ui.course.CourseFragment
import com.beltevan.phone.android.business.main.ui.exam.ExamFragment
import com.beltevan.phone.android.business.main.ui.mine.MineFragment

class MainController(
        activity: MainActivity,
) {
    /**
     * Lazy, so the activity's FragmentManager is first fetched on the first switchTab, not at
     * construction.
     */
    private val fragmentManager by lazy { activity.supportFragmentManager }
    private var currentTab = MainTabIndex.ANNOUNCEMENT

    /**
     * Returns a new fragment on every call; the when covers all five constants, so the result is
     * never null in practice.
     */
    private fun createFragment(index: MainTabIndex): Fragment? {
        return when(index) {
            MainTabIndex.ANNOUNCEMENT -> {
                AnnouncementFragment()
            }
            MainTabIndex.EXAM -> {
                ExamFragment()
            }
            MainTabIndex.COURSE -> {
                CourseFragment()
            }
            MainTabIndex.BOOKS -> {
                BooksFragment()
            }
            MainTabIndex.MINE -> {
                MineFragment()
            }
        }
    }

    /**
     * Queued rather than run at once, and it does not throw if the activity state was already
     * saved.
     */
    private fun hideFragment(fragment: Fragment, fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction().apply {
            hide(fragment)
        }.commitAllowingStateLoss()
    }

    private fun addFragment(@IdRes containerViewId: Int, index: MainTabIndex) {
        val newFragment = createFragment(index)
        if (newFragment != null) {
            // Runs synchronously, so an immediate later findFragmentByTag(index.name) finds the
            // new fragment and it is not added twice.
            fragmentManager.beginTransaction().apply {
                add(containerViewId, newFragment, index.name)
            }.commitNowAllowingStateLoss()
        }
    }

    private fun showFragment(fragment: Fragment, fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction().apply {
            show(fragment)
        }.commitAllowingStateLoss()
    }

    // Fragments are tagged with their tab's name, so an existing one is reused instead of created again
    fun switchTab(@IdRes containerViewId: Int, index: MainTabIndex) {
        // Switching to the current tab, such as BOOKS to BOOKS, hides and then shows the same
        // fragment; both commits run in order, so it ends up visible.
        val oldFragment = fragmentManager.findFragmentByTag(currentTab.name)
        if (oldFragment != null) {
            hideFragment(oldFragment, fragmentManager)
        }

        // Set before the lookup so the next switch passes this tab's fragment to hideFragment.
        currentTab = index
        val newFragment = fragmentManager.findFragmentByTag(index.name)
        if (newFragment != null) {
            showFragment(newFragment, fragmentManager)
            return
        } else {
            // First visit to this tab: no fragment carries its tag yet.
            addFragment(containerViewId, index)
        }
    }
}
