/*
 * Shows the discussion board as a swipe-to-refresh list that loads more posts as the user scrolls.
 * First view creation and pull-to-refresh call requestData(false), and reaching the end calls
 * requestData(true). Each request runs in the lifecycle scope, fetches a page by offset and hands
 * it to showList. showList replaces or appends rows and tells the load-more module whether another
 * page exists. The adapter belongs to the fragment rather than the view, and the action button and
 * row taps navigate by route path.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.fragment_discuss.*
import kotlinx.coroutines.launch

/**
 * 讨论区列表 页面
 */
class DiscussListFragment : BaseFragment() {

    /**
     * Created on first use and held by the fragment, so it and its rows outlive a rebuilt view;
     * rows enter only through showList.
     */
    private val discussListAdapter by lazy {
        DiscussListAdapter(mutableListOf())
    }

    private fun initView() {
        tvAction.setOnClickListener {
            ARouter.getInstance().build("/main/postDiscuss").navigation(requireContext())
        }

        rvList.adapter = discussListAdapter
        rvList.layoutManager = LinearLayoutManager(requireContext())
        // The adapter fires this when the user reaches the last row while load-more is enabled,
        // and it asks for the next page.
        discussListAdapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        discussListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes straight into the adapter data, since this list has no header,
                // and the post id goes to the detail route as an Int extra.
                val item: DiscussEntity = discussListAdapter.data[position]
                ARouter.getInstance().build("/main/discussDetail")
                        .withInt("id", item.id)
                        .navigation(requireActivity())
            }
        })

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            requestData(false)
        }
    }

    /**
     * A refresh clears the old rows first. A page shorter than 20 counts as the last one: 13 rows
     * ends paging and shows the end state, while 20 rows completes this load and allows another
     * request.
     */
    private fun showList(list: List<DiscussEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            discussListAdapter.data.clear()
        }
        discussListAdapter.addData(list)
        if (list.size < 20) {
            discussListAdapter.loadMoreModule.loadMoreEnd()
        } else {
            discussListAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * The offset is 0 on refresh, otherwise the current row count, e.g. 40 after two full
     * pages. On failure the error is logged, the indicator is still cleared, and the shown list is
     * kept.
     */
    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays off while a request is running, so scrolling cannot start a second,
            // overlapping page request; the spinner shows for paging too.
            discussListAdapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            val offset: Int = if (isLoadMore) discussListAdapter.data.size else 0
            val list: List<DiscussEntity>? = try {
                BbsRepository.bbsApi.getDiscussList(offset).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            discussListAdapter.loadMoreModule.isEnableLoadMore = true
            // The fetch above suspends and the view may be destroyed meanwhile, so from here the
            // layout is reached through a safe call.
            swipeRefreshLayout?.isRefreshing = false
            if (list != null) {
                showList(list, isLoadMore)
            }
        }
    }

    /**
     * Listeners are wired before the first load, which is a refresh from offset 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        requestData(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discuss, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

}
