/*
 * Shows one tab of orders for the type read from the fragment arguments. requestData fetches a
 * page at an offset equal to the rows already shown, and showList either replaces or appends the
 * rows and decides whether more can load. Pull-to-refresh and load-more both feed into that path.
 * On the paying tab, tapping an order's state label closes that order through closeOrder. The
 * adapter is built lazily with pageType, so it must first be touched after onCreate has read the
 * arguments.
 */
package com.beltevan.phone.android.business.mine.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.pay.CloseOrderBody
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.pay.OrderEntity
import com.beltevan.phone.android.common.log.Logger
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_my_order.*
import kotlinx.coroutines.launch

class MyOrderFragment : BaseFragment() {
    private var pageType = "bought"
    private val adapter: OrderAdapter by lazy {
        OrderAdapter(arrayListOf(), pageType)
    }

    /**
     * Cancels the order by its tid, showing the loading indicator until the call ends, whichever
     * way it goes.
     */
    private fun closeOrder(orderEntity: OrderEntity) {
        lifecycleScope.launch {
            showLoading()
            val success = try {
                GoodsRepository.goodsService.cancelOrder(CloseOrderBody(orderEntity.tid)).isSuccess
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }

            // success is null when the call threw. Only a confirmed success removes the row, with
            // no reload.
            if (success == true) {
                ToastUtils.show("订单已关闭")
                adapter.remove(orderEntity)
            }
            hideLoading()
        }
    }

    private fun initViews() {
        tvPayTip.apply {
            visibility = if (pageType == "paying") View.VISIBLE else View.GONE
        }
        rvList.apply {
            adapter = this@MyOrderFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        this.adapter.apply {
            loadMoreModule.setOnLoadMoreListener {
                requestData(true)
            }
            addChildClickViewIds(R.id.tvOrderState)
            setOnItemChildClickListener { adapter, view, position ->
                val itemAtPos = adapter.getItem(position)
                when (itemAtPos) {
                    is OrderEntity -> {
                        // Only the paying tab acts on a tap of the state label; taps on the other
                        // tabs do nothing.
                        if (view.id == R.id.tvOrderState && pageType == "paying") {
                            closeOrder(itemAtPos)
                        }
                    }
                }
            }
            setOnItemClickListener { _, _, _ -> }
        }

        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(false) }
        }
    }

    private fun showList(list: List<OrderEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.setList(list)
        } else {
            adapter.addData(list)
        }
        // The empty view is set on every call, so a refresh that returns no rows shows it.
        adapter.setEmptyView(R.layout.nb_common_list_empty_view)
        // Fewer than a full page of 20 means there is nothing more to load
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is switched off while a request runs, so a scroll cannot start a second,
            // overlapping fetch.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true

            val offset = if (isLoadMore) {
                // Loading more starts past the rows already held: with 40 rows shown the next
                // request uses offset 40, while a refresh asks from 0.
                adapter.data.size
            } else {
                0
            }
            val orders = try {
                GoodsRepository.goodsService.getMyOrders(pageType, offset).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // The safe call tolerates the layout being gone by the time the request returns.
            swipeRefreshLayout?.isRefreshing = false

            // On failure orders is null and the list stays as it was. The spinners above are reset
            // either way.
            if (orders != null) {
                showList(orders, isLoadMore)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        requestData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key falls back to "bought".
            pageType = it.getString("pageType", "bought")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Passes pageType through the arguments bundle, which onCreate reads back, so the value is
         * restored when the system recreates the fragment.
         */
        fun newInstance(pageType: String) =
            MyOrderFragment().apply {
                arguments = Bundle().apply {
                    putString("pageType", pageType)
                }
            }
    }
}
