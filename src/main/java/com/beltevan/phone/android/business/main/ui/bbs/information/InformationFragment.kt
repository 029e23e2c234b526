/*
 * Shows the article feed as a swipe-to-refresh, paged list with a tappable search header above the
 * rows. First view creation and pull-to-refresh call requestData(false), and reaching the end
 * calls requestData(true). Each request runs in the lifecycle scope, fetches a page at an offset
 * and passes it to showList, which replaces or appends rows and sets the load-more state. Tapping
 * a row opens the article, then calls markEntityRead in a coroutine with the adapter and the row
 * position.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.ArticleRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.fragment_information.*
import kotlinx.coroutines.launch

/**
 * 讯息资讯 页面
 */
class InformationFragment : BaseFragment() {

    /**
     * Created on first use and held by the fragment, so the same adapter and its rows survive when
     * the view is rebuilt.
     */
    private val adapter by lazy {
        InformationAdapter(mutableListOf())
    }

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
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        // Turning off change animations means a row updated in place with notifyItemChanged
        // redraws without the cross-fade.
        val itemAnimator: RecyclerView.ItemAnimator? = rvList.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        rvList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        // The adapter can outlive an earlier view, so old headers are cleared first; otherwise a
        // rebuilt view would stack a second search header.
        adapter.removeAllHeaderView()

        // The header opens search with productType set to "article". It is not part of
        // adapter.data, so it does not count toward the paging offset.
        val headerView = View.inflate(context, R.layout.view_information_header, null)
        headerView.setOnClickListener {
            ARouter.getInstance().build("/main/search")
                    .withSerializable("productType", "article")
                    .navigation(requireContext())
        }
        adapter.addHeaderView(headerView)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The listener's adapter parameter hides the field and its data is untyped, so the
                // row is cast back, and any non-article entry is ignored.
                val item: ArticleDetailEntity = adapter.data[position] as? ArticleDetailEntity
                        ?: return

                ARouter.getInstance().build("/article/articleDetail")
                        .withSerializable("id", item.id).navigation(requireActivity())

                // This runs after navigation has been requested, and it passes markEntityRead the
                // adapter and position of the tapped row.
                lifecycleScope.launch {
                    item.markEntityRead(adapter, position)
                }
            }
        })

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            requestData(false)
        }
    }

    /**
     * A refresh clears the old rows before adding. Fewer than 20 rows, e.g. 7, ends paging, while
     * exactly 20 completes this load and allows another request.
     */
    private fun showList(list: List<ArticleDetailEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * The offset is 0 on refresh, otherwise the row count, e.g. 20 after one full page. Load-more
     * is off while the request runs, so pages never overlap. A failure is logged and the shown
     * list is kept. After the suspending fetch the view may be gone, so the refresh layout is then
     * reached through a safe call.
     */
    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            val offset: Int = if (isLoadMore) adapter.data.size else 0
            val list: List<ArticleDetailEntity>? = try {
                ArticleRepository.instance.getArticleList(offset).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            if (list != null) {
                showList(list, isLoadMore)
            }
        }
    }

}
