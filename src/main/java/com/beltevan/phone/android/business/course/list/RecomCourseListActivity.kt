/*
 * Shows a paged list of recommended courses. Pull-to-refresh and scroll-to-load-more both call
 * requestData, which fetches a batch in lifecycleScope and passes it to applyCourses. The
 * adapter's data list is the shared state: its size is the offset for the next batch, and a
 * refresh clears it before new items are added. onCreate inflates the layout before initView binds
 * the views, then requests the first batch.
 */
package com.beltevan.phone.android.business.course.list

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.mine.course.MyCourseAdapter
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.activity_recom_course_list.*
import kotlinx.coroutines.launch

@Route(path = "/course/courseList")
class RecomCourseListActivity : BaseActivity() {
    // 列表Adapter
    private val adapter: MyCourseAdapter by lazy {
        // Created lazily on first use in initView, starting with an empty list.
        MyCourseAdapter(mutableListOf())
    }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        // 设置加载更多加载事件
        adapter.loadMoreModule.setOnLoadMoreListener {
            // Appends the next batch after the current end of the list.
            requestData(true)
        }
        // 事件监听
        adapter.setOnItemClickListener { adapter, _, position ->
            val data = (adapter.data[position] as? CourseDetailEntity) ?: return@setOnItemClickListener
            ARouter.getInstance().build("/home/courseDetail")
                .withInt("id", data.id)
                .navigation(this@RecomCourseListActivity)
        }
        // 下拉刷新的SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // 刷新监听（下拉刷新）
        swipeRefreshLayout.setOnRefreshListener {
            // A refresh reloads from offset 0 and replaces the list.
            requestData(false)
        }
    }

    /** 填充课程数据 */
    private fun applyCourses(list: List<CourseDetailEntity>, isLoadMore: Boolean) {
        // 不是加载更多的话，要清空之前的数据
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        // 没有更多数据了
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     *  请求数据
     *  @param isLoadMore 是否是加载更多
     */
    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is off while a request runs, so scrolling does not start another request
            // with the same offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // Example: with 40 items shown, load-more asks for start 40, while a refresh always
            // asks for 0.
            val start = if (isLoadMore) adapter.data.size else 0
            val courses = try {
                CourseRepository.getCourseService().getRecomCourses(start).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            // 没有数据返回，说明出错了，不更新数据
            if (courses == null) { return@launch }
            applyCourses(courses, isLoadMore)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recom_course_list)
        initView()
        requestData(false)
    }

}
