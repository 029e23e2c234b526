/*
 * Shows system messages in a paged list with pull-to-refresh and load-more, and opens the detail
 * screen when a row is tapped. Both gestures call requestData. It fetches one page from
 * MessageRepository at an offset and passes the result to showMessages, which replaces or appends
 * the adapter's data and sets the load-more state. The lazily built adapter is the shared state:
 * its current item count is the next offset.
 */
package com.beltevan.phone.android.business.message.system

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.message.MessageRepository
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/main/systemMessage")
class SystemMessageActivity : BaseActivity() {

    private fun initView() {
        findViewById<RecyclerView>(ViewIds.rvList).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // The key "message" must match the autowired field name in MessageDetailActivity. If the
        // cast yields null, that screen shows its toast and closes.
        adapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.data[position] as? SystemMessageEntity
            val postcard = ARouter.getInstance().build("/mine/messageDetail")
                    .withSerializable("message", entity)
            postcard.navigation(this)
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).let {
            it.setColorSchemeResources(R.color.colorPrimary)
            // A refresh fetches again from offset 0 and replaces the whole list.
            it.setOnRefreshListener {
                requestData(false)
            }
        }
    }

    private fun showMessages(messages: List<SystemMessageEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.setList(messages)
        } else {
            adapter.addData(messages)
        }
        // 返回不足一页时表示没有更多数据
        if (messages.size < 20) {
            // A page of 20 leaves load-more open for another request. A page of 13 ends paging.
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays disabled while a request is in flight, so a second request cannot
            // start with the same offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
            // With 40 items shown, load-more asks for offset 40, while a refresh always asks for
            // 0.
            val offset = if (isLoadMore) {
                adapter.data.size
            } else {
                0
            }
            // Any exception is logged and turned into null, which leaves the list unchanged.
            val resultOrNull = try {
                MessageRepository.messageApi.listMessage(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // This reset runs on both success and failure, so the spinner never stays on.
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            if (resultOrNull != null) {
                showMessages(resultOrNull, isLoadMore)
            }
        }
    }

    /**
     * Built on first use in initView and shared by every method here.
     */
    private val adapter by lazy {
        SystemMessageAdapter(mutableListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)
        initView()
        requestData(false)
    }
}
