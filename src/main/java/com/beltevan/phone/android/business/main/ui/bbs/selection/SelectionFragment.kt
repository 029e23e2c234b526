/*
 * Shows goods for the user's selected province in a two-column grid with pull-to-refresh and paged
 * load-more. Once the view exists, initViews wires the list, item clicks and refresh, and then the
 * first page is requested. Refresh and load-more both go through requestData, which fetches from
 * an offset and passes the page to showList. A page shorter than 20 items ends paging.
 */
package com.beltevan.phone.android.business.main.ui.bbs.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.GoodsEntity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import kotlinx.android.synthetic.main.fragment_selection.*
import kotlinx.coroutines.launch

class SelectionFragment : Fragment() {

    /**
     * Created once per fragment instance, so loaded items outlive a recreated view and are
     * reattached in initViews.
     */
    private val adapter: SelectionAdapter by lazy { SelectionAdapter(mutableListOf()) }

    private fun initViews() {
        rvList.let {
            it.layoutManager = GridLayoutManager(requireContext(), 2)
            adapter.setGridSpanSizeLookup { _, _, _ -> 1 }
            it.adapter = adapter
            adapter.loadMoreModule.setOnLoadMoreListener {
                requestData(true)
            }
            // Opens the goods detail route with the tapped item's id; an item that is not a
            // GoodsEntity is ignored.
            adapter.setOnItemClickListener { quickAdapter, _, position ->
                val item = quickAdapter.data[position] as? GoodsEntity
                if (item != null) {
                    ARouter.getInstance().build("/goods/goodsDetail")
                        .withInt("id", item.id)
                        .navigation(requireActivity())
                }
            }
        }
        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                requestData(false)
            }
        }
    }

    private fun showList(list: List<GoodsEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        // Refresh replaces the list and load-more appends; 12 returned items end paging, while 20
        // leave load-more available.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is turned off and the spinner shown while the request runs, so load-more
            // does not fire again mid-request.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // Load-more continues from the current item count, e.g. with 40 items loaded start is
            // 40.
            val start = if (isLoadMore) {
                adapter.data.size
            } else {
                0
            }
            val data = try {
                // With no selected province the !! throws, and the catch turns it into a logged
                // null like any request failure, leaving the list unchanged.
                val provinceId = UserManager.getSelectedProvince()?.id!!
                GoodsRepository.goodsService.getGoodsList(provinceId, start).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            if (data != null) {
                showList(data, isLoadMore)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are wired first because requestData uses the refresh layout and the load-more
        // module.
        initViews()
        requestData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_selection, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
