/*
 * Shows the user's courses in a paged list with pull-to-refresh and load-more. onCreate sets up
 * the views and starts the first load. Refresh and load-more both go through requestData, which
 * fetches one page inside the activity's lifecycle coroutine scope. showCourses then replaces or
 * extends the list. The single adapter is the shared state: its current item count is the offset
 * used for the next page, and tapping a row opens the detail route with that course's id.
 */
package com.beltevan.phone.android.business.mine.course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/main/myCourse")
class MyCourseActivity : BaseActivity() {
    /**
     * One adapter instance, starting empty, serves the RecyclerView, the click and load-more
     * listeners, and the paging offset, because requestData reads adapter.data.size.
     */
    private val adapter by lazy {
        MyCourseAdapter(arrayListOf())
    }

    private fun initView() {
        findViewById<RecyclerView>(ViewIds.rvList).apply {
            layoutManager = LinearLayoutManager(this@MyCourseActivity)
            adapter = this@MyCourseActivity.adapter
            // Fires when the user scrolls near the end while load-more is enabled;
            // requestData(true) appends the next page.
            this@MyCourseActivity.adapter.loadMoreModule.apply {
                setOnLoadMoreListener {
                    requestData(true)
                }
            }

            this@MyCourseActivity.adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Safe cast: a row whose data is not a CourseDetailEntity yields null, and the
                    // tap does nothing.
                    val courseDetailInfo = adapter.data[position] as? CourseDetailEntity

                    courseDetailInfo?.let {
                        ARouter.getInstance().build("/home/courseDetail").withInt("id", it.id).navigation(this@MyCourseActivity)
                    }
                }
            })
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                // Pull-to-refresh reloads from offset 0 and replaces the whole list.
                requestData(false)
            }
        }
    }

    /**
     * When loadMore is false, setList replaces the shown rows; when it is true, addData appends
     * after them.
     */
    private fun showCourses(courseList: List<CourseDetailEntity>, loadMore: Boolean) {
        if (!loadMore) {
            adapter.setList(courseList)
        } else {
            adapter.addData(courseList)
        }

        // Fewer items than a full page means there is nothing more to load
        if (courseList.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays disabled while the request runs, so scrolling cannot fire a second
            // request with the same offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
            // With 40 rows shown, load-more asks for offset 40, while a refresh always asks for 0.
            val offset = if (loadMore) {
                adapter.data.size
            } else {
                0
            }

            // An exception is logged and turned into null, and a null result leaves the list and
            // the paging state as they were.
            val courseList = try {
                MineRepository.mineApi.myCourse(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }

            // Re-enabled and the spinner is stopped whether or not the request succeeded, so a
            // failed load can be retried.
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            courseList?.let {
                showCourses(it, loadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, whose findViewById calls need the inflated layout; the first
        // load starts only after the listeners are wired.
        setContentView(R.layout.activity_my_course)
        initView()
        requestData(false)
    }
}
