/*
 * One tab of the coupon list, valid or invalid by its pageType argument, fetching coupons from
 * GoodsRepository by offset and feeding them to a CouponAdapter. onCreate reads the arguments,
 * then onViewCreated wires the RecyclerView, pull-to-refresh and load-more and fires the first
 * request; refresh replaces the rows while load-more appends. In select mode, set by the activity
 * in the shared CouponViewModel, tapping a valid coupon hands it back to the caller.
 */
package com.beltevan.phone.android.business.pay.coupon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.fragment_coupon_list.*
import kotlinx.coroutines.launch

class CouponListFragment : Fragment() {
    private var pageType = "valid"
    private var useType : String? = null
    var title = ""

    /**
     * Scoped to the hosting activity, so this is the same instance whose isSelected the activity
     * sets.
     */
    private val viewModel: CouponViewModel by activityViewModels()

    /**
     * Lazy so that isValidPage() runs only after onCreate has read pageType from the arguments.
     */
    private val adapter: CouponAdapter by lazy {
        CouponAdapter(arrayListOf(), isValidPage())
    }

    private fun setupViews() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = adapter

        //绑定数据加载
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }

        adapter.setOnItemClickListener{adapter, _, position ->
            if(!isValidPage())return@setOnItemClickListener
            if(!viewModel.isSelected)return@setOnItemClickListener
            adapter.data[position]?.let{
                if(it is CouponEntity){
                    // Returns the tapped coupon under the "select_coupon" extra and closes the
                    // screen.
                    activity?.setResult(Activity.RESULT_OK, Intent().apply { putExtra("select_coupon", it) })
                    activity?.finish()
                }
            }
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener { requestData(false) }
    }

    private fun isValidPage():Boolean{
        return this.pageType == "valid"
    }

    /**
     * 更新数据
     * @param isLoadMore 是否多加载
     * */
    private fun updateList(list : List<CouponEntity>, isLoadMore : Boolean){
        if (!isLoadMore) adapter.setList(list) else adapter.addData(list)
        adapter.setEmptyView(R.layout.nb_common_list_empty_view)
        // A page shorter than 20 counts as the last one: 20 items keep load-more active, 7 items
        // end it. A refresh runs the same check, so a short first page stops paging at once.
        if (list.size < 20){
            adapter.loadMoreModule.loadMoreEnd()
        }else{
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * 加载数据
     *
     * @isLoadMore 是否多加载
     * */
    private fun requestData(isLoadMore : Boolean){
        lifecycleScope.launch {
            // Load-more is switched off and the spinner shown while the request is pending, to
            // keep a scroll from firing a second page request meanwhile.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true

            // Load-more continues from the current row count, e.g. 40 rows shown gives offset 40;
            // refresh starts again at 0.
            val offset = if (isLoadMore) adapter.data.size else 0
            var list: List<CouponEntity>? = null
            try {
                val response =
                    GoodsRepository.goodsService.getMyCouponList(
                        pageType,
                        useType,
                        offset
                    )
                list = response.dataSafe
            }catch (e:Exception){
                Logger.error("getDataSafe error e=${e.message}")
            }
            // On failure list stays null, so the spinner and load-more are restored but the shown
            // rows are left unchanged.
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            list?.apply { updateList(this, isLoadMore) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Missing keys fall back to pageType "valid" and a null useType.
            pageType = this.getString("pageType", "valid")
            useType = this.getString("useType", null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requestData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(pageType: String, useType: String?) =
            CouponListFragment().apply {
                val bundle = Bundle()
                bundle.putString("pageType", pageType)
                bundle.putString("useType", useType)
                arguments = bundle
            }
    }
}
