/*
 * Shows one course category as a paged list with pull-to-refresh, picking adapter, layout and data
 * source from the Category read out of the fragment arguments. onCreate reads the category,
 * onViewCreated builds the views and then asks for the first page. requestData runs a coroutine on
 * the lifecycle scope, calls getDataList with an offset and hands the result to updateList, which
 * either replaces or appends. The offset is the number of items already shown, and a page shorter
 * than 20 items marks the end of paging.
 */
package com.beltevan.phone.android.business.main.ui.course.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.Category
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.CourseVideoAdapter
import com.beltevan.phone.android.business.main.ui.home.data.CourseApi
import com.beltevan.phone.android.business.main.ui.home.data.HomeRepository
import com.beltevan.phone.android.business.mine.course.MyCourseAdapter
import com.beltevan.phone.android.text.DisplayUtils
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.fragment_course_sub.*
import kotlinx.coroutines.launch

/**
 * 课程 -> 分类列表
 */
class CourseSubFragment : Fragment() {
    /**
     * Stays null when the argument is missing or not a Category; then no adapter is made and
     * getDataList returns null, so the list stays empty.
     */
    private var category: Category? = null

    private val homeService: CourseApi by lazy { HomeRepository.getHomeService() }

    private var adapter: BaseQuickAdapter<Any, BaseViewHolder>? = null

    // 根据分类类型创建适配器
    @Suppress("UNCHECKED_CAST")
    private fun createAdapter(): BaseQuickAdapter<Any, BaseViewHolder>? {
        // The unchecked cast lets both adapter kinds share one field; an unknown type gives null,
        // so every later adapter?. call does nothing.
        return when (category?.type) {
            "subject" -> MyCourseAdapter(mutableListOf())
            "follow", "video" -> CourseVideoAdapter(mutableListOf(), indentLastInRow = true)
            else -> null
        } as BaseQuickAdapter<Any, BaseViewHolder>?
    }

    // 初始化视图
    private fun initViews() {
        // 将边距固定
        if (category?.isSubject == false) {
            // Only a category whose isSubject is exactly false gets 6dp side margins; a null
            // isSubject still gets the grid but keeps the original margins.
            with(swipeRefreshLayout) {
                (layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.marginStart = DisplayUtils.dp2px(6)
                    it.marginEnd = DisplayUtils.dp2px(6)
                }
            }
        }

        // isSubject true gives a single column; false or null gives a two-column grid.
        rvList.layoutManager =
            if (category?.isSubject == true) {
                LinearLayoutManager(requireContext())
            } else {
                GridLayoutManager(requireContext(), 2)
            }
        // With position % 7 == 6, positions 6, 13 and 20 take both columns, e.g. 13 % 7 = 6 so
        // item 13 is full width.
        adapter = createAdapter()?.apply {
            // 每 7 项中的第 7 项占满两列
            setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
                if (position % 7 == 6) 2 else 1
            }
        }
        rvList.adapter = adapter

        // 加载下一页数据
        adapter?.loadMoreModule?.also {
            it.setOnLoadMoreListener {
                // Passing true makes the next request start at the current item count.
                requestData(true)
            }
        }

        // The route follows isSubject, not type, and an item of the wrong class is skipped without
        // navigating.
        adapter?.setOnItemClickListener { adapter, view, position ->
            adapter.data[position].let { item ->
                if (category?.isSubject == true) {
                    (item as? CourseDetailEntity)?.let {
                        ARouter.getInstance().build("/home/courseDetail")
                            .withInt("id", it.id)
                            .navigation(requireContext())
                    }
                } else {
                    (item as? VideoAdvert)?.let {
                        ARouter.getInstance().build("/course/videoDetail")
                            .withInt("id", it.id)
                            .navigation(requireContext())
                    }
                }
            }
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // A refresh always restarts from offset 0 and replaces the list.
            requestData(false)
        }
    }

    private fun updateList(list: List<Any>, loadMore: Boolean) {
        if (loadMore) {
            adapter?.data?.addAll(list)
            // The whole list is redrawn, not only the appended range.
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.data?.clear()
            adapter?.data?.addAll(list)
            adapter?.notifyDataSetChanged()
        }
        adapter?.setEmptyView(R.layout.nb_common_list_empty_view)
        // A page of 19 items calls loadMoreEnd and stops paging; 20 or more calls loadMoreComplete
        // so the next scroll can load again.
        if (list.size < 20) {
            adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is turned off and the spinner shown while a request runs, so paging does
            // not start a second request during a refresh.
            adapter?.loadMoreModule?.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true

            val start = if (loadMore) {
                // With 40 items shown, the next page is asked for from offset 40.
                adapter?.data?.size ?: 0
            } else {
                0
            }

            // Any exception is logged and turned into null, so a failed request leaves the list as
            // it was.
            val data = try {
                getDataList(start)
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }

            // Reset before the result is handled, on success and on failure alike.
            adapter?.loadMoreModule?.apply {
                isEnableLoadMore = true
            }
            swipeRefreshLayout?.isRefreshing = false

            if (data != null) {
                updateList(data, loadMore)
            }
        }
    }

    // 根据类型进行查询数据apis
    suspend fun getDataList(start: Int): List<Any>? {
        // The elvis return leaves early with null when there is no category, before any call is
        // made.
        return when (category?.type ?: return null) {
            "subject" -> {
                homeService.getCourseByTag(category?.ID!!, start)
            }
            "follow" -> {
                CourseRepository.getCourseService().getSubscribeVideos(start)
            }
            "video" -> {
                CourseRepository.getCourseService().getHotVideos(null, start)
            }
            else -> {
                return null
            }
        }.dataSafe
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because requestData uses the adapter and swipeRefreshLayout it
        // sets up.
        initViews()
        requestData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onViewCreated, so initViews and the first request already see the
        // category.
        category = arguments?.getSerializable("category") as? Category
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_sub, container, false)
    }
}
