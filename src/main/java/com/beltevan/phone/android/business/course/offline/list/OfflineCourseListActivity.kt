/*
 * Shows offline courses in a two-column grid, with pull-to-refresh and paged load-more, and opens
 * the course detail route with the tapped course's id. requestData is the one entry point for the
 * first load, refreshes and load-more. It uses the adapter's current item count as the server
 * offset and hands each page to setData. setData either replaces or appends the items and decides
 * whether another page may exist.
 */
package com.beltevan.phone.android.business.course.offline.list

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.OfflineCourse
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/course/offlineCourseList")
class OfflineCourseListActivity : BaseActivity() {

    /**
     * The adapter starts empty, and its data list is both what is displayed and the source of the
     * next paging offset.
     */
    private val adapter: OfflineCourseListAdapter by lazy { OfflineCourseListAdapter(mutableListOf()) }

    private fun initView() {
        findViewById<RecyclerView>(ViewIds.rvList).let {
            it.layoutManager = GridLayoutManager(this, 2)
            it.adapter = adapter.apply {
                // Every item takes one of the two spans, so each row holds two courses.
                setGridSpanSizeLookup { _, _, _ -> 1 }
            }
        }
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                requestData(true)
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as? OfflineCourse)?.let {
                ARouter.getInstance().build("/course/offlineCourseDetail")
                    .withInt("id", it.id)
                    .navigation(this)
            }
        }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            requestData(false)
        }
    }

    private fun setData(list: List<OfflineCourse>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            // A refresh drops the old items first, so the first page replaces the list instead of
            // being appended to it.
            adapter.data.clear()
        }
        adapter.addData(list)
        // a short page means there is nothing more to load
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            // A full page of 20 leaves load-more armed, so reaching the list end calls
            // requestData(true) again; a page of 7 ends paging.
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays off while the request runs, so reaching the list end cannot start a
            // second overlapping request.
            adapter.loadMoreModule.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
            // With 40 items already shown, load-more asks from offset 40, while a refresh always
            // asks from 0.
            val startIndex = if (isLoadMore) {
                adapter.data.size
            } else {
                0
            }
            val data = try {
                CourseRepository.getCourseService().getOfflineCourseList(startIndex).dataSafe
            } catch (e: Exception) {
                // A thrown request is logged and treated like a null result, so the spinner still
                // stops below.
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.let {
                it.isRefreshing = false
            }
            // A null result leaves the items already shown unchanged.
            if (data != null) {
                setData(data, isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_course_list)
        initView()
        // The first load goes through the refresh path, starting at offset 0 with an empty list.
        requestData(false)
    }

}
