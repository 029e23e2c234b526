/*
 * Shows the articles returned by myLikedArticle in a paged list with pull-to-refresh and load-more
 * on scroll. onCreate sets the layout, wires the views in initView, then fetches the first page.
 * Both the refresh listener and the load-more listener go through loadData. loadData fetches one
 * page and passes a non-null result to appendData, which either replaces or extends the adapter's
 * rows. Tapping a row routes to the article detail page with that row's id.
 */
package com.beltevan.phone.android.business.mine.like

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.activity_my_like.*
import kotlinx.coroutines.launch

@Route(path = "/main/myLike")
class MyLikeActivity : BaseActivity() {

    /**
     * Starts empty; its data list is the only record of how many rows are loaded, so it also sets
     * the offset of the next page.
     */
    private val adapter by lazy {
        InformationAdapter(arrayListOf())
    }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadData(true)
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as? ArticleDetailEntity ?: return@setOnItemClickListener
            ARouter.getInstance().build("/article/articleDetail").withSerializable("id", item.id).navigation(this@MyLikeActivity)
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            loadData(false)
        }
    }

    /**
     * A refresh (loadMore false) replaces every row, while load-more appends. For example, a page
     * of 20 keeps load-more open, but a page of 12 calls loadMoreEnd and no further page is
     * requested.
     */
    private fun appendData(list: List<ArticleDetailEntity>, loadMore: Boolean) {
        if (!loadMore) {
            adapter.setList(list)
        } else {
            adapter.addData(list)
        }
        // a short page means there is nothing more to load
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun loadData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is switched off while the request runs, so scrolling during a refresh
            // cannot start a second, overlapping fetch.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            val list = try {
                // For example, after two full pages the offset is 40, while a refresh always asks
                // from 0.
                MineRepository.mineApi.myLikedArticle(
                    offset = if (loadMore) adapter.data.size else 0
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                // The spinner and load-more are still restored below, but the current rows are
                // left as they were.
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            if (list != null) {
                appendData(list, loadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_like)
        initView()
        loadData(false)
    }
}
