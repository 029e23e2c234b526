/*
 * Loads the video categories when the screen is created and builds a tabbed pager with one
 * VideoListFragment per category. requestCategories runs the request in lifecycleScope, with the
 * loading indicator shown around it. On a non-empty result it calls setupViewPager, which creates
 * the fragments, sets the pager adapter and binds the tabs to the pager.
 */
package com.beltevan.phone.android.business.video.hotvideo

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.VideoCategory
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/course/videoList")
class HotVideoListActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_video_list)
        requestCategories()
    }


    private fun requestCategories() {
        lifecycleScope.launch {
            showLoading()
            // A failed request is logged and treated as null, so hideLoading below still runs.
            val result: List<VideoCategory>? = try {
                CourseRepository.getCourseService().getVideoCategories().getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // A null or empty result skips setup, so the pager keeps no adapter and no tabs
            // appear.
            result?.apply {
                if (isNotEmpty()) {
                    setupViewPager(result)
                }
            }
            hideLoading()
        }
    }

    private fun setupViewPager(videoCategoryList: List<VideoCategory>) {
        // Each category becomes one page, so page and tab order follow the order of the server
        // list.
        val list = videoCategoryList.map {
            VideoListFragment.newInstance(it.id, it.title)
        }
        findViewById<ViewPager>(ViewIds.viewPager).apply {
            adapter = VideoCategoryPagerAdapter(supportFragmentManager, list)
        }
        // The tabs are bound only after the adapter is set, so swiping pages and selecting tabs
        // stay in step.
        findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.viewPager))

    }




}
