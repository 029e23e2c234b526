/*
 * Shows the user's saved addresses in a paged, pull-to-refresh list, with a tappable header that
 * opens the edit page with no address. The activity-scoped AddressViewModel is shared with the
 * sibling pages: openEditPage stores the chosen address there before navigating, and its
 * selectMode flag makes a row tap return the address to the calling activity instead. requestData
 * fetches a page by offset and hands it to bindList, which either replaces or appends rows and
 * then sets the load-more state. Deletion goes through a confirmation dialog and then realDelete,
 * which reloads from offset 0 on success.
 */
package com.beltevan.phone.android.business.mine.address.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressViewModel
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_address_list.*
import kotlinx.coroutines.launch

class AddressListFragment : BaseFragment() {

    private val viewModel: AddressViewModel by activityViewModels()

    /**
     * Lazy and held by the fragment, so the same adapter and its rows outlive a recreated view and
     * are reattached in initViews.
     */
    private val adapter by lazy { AddressListAdapter(mutableListOf()) }

    /**
     * Kept across view recreation so initViews adds the header to the long-lived adapter only
     * once.
     */
    private var headerView: View? = null

    private fun showDeleteDialog(entity: AddressEntity, position: Int) {
        val builder = NewTextDialog.Builder()
        builder.title = "确认删除"
        builder.leftButtonText = "取消"
        builder.rightButtonText = "确认"
        // Only the confirm button is wired here; cancelling does nothing beyond what the dialog
        // itself does.
        builder.rightButtonClickListener = View.OnClickListener {
            realDelete(entity, position)
        }
        builder.build().show(parentFragmentManager, null)
    }

    private fun realDelete(entity: AddressEntity, position: Int) {
        lifecycleScope.launch {
            // hideLoading always runs after this, because the request's exception is caught
            // before it.
            showLoading()
            val result = try {
                MineRepository.mineApi.deleteAddress(entity.id).isSuccess()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            hideLoading()
            // result is null when the request threw, so only an explicit true shows the toast and
            // refreshes the list from the start.
            if (result == true) {
                ToastUtils.show("删除成功")
                requestData(false)
            }
        }
    }

    private fun openEditPage(addressEntity: AddressEntity?) {
        // The edit page reads this from the shared view model, so it must be set before
        // navigating.
        viewModel.setAddress(addressEntity)
        findNavController().navigate(R.id.action_addressListFragment_to_addAddressFragment)
    }

    private fun initViews() {
        swipeRefreshLayout.let {
            it.setColorSchemeResources(R.color.colorPrimary)
            it.setOnRefreshListener { requestData(false) }
        }
        rvList.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                requestData(true)
            }
        })
        // Without this check, a second header row would appear each time the view is recreated.
        if (headerView == null) {
            headerView = View.inflate(requireContext(), R.layout.item_address_bottom_add, null)
            headerView?.setOnClickListener {
                openEditPage(null)
            }
            headerView?.let {
                adapter.addHeaderView(it)
            }
        }
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val model = adapter.data[position] as? AddressEntity
                if (model != null) {
                    // In select mode the chosen address is returned to the calling activity
                    if (viewModel.selectMode) {
                        val intent = Intent()
                        intent.putExtra("select_address", model)
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    } else {
                        openEditPage(model)
                    }
                }
            }
        })
        // Child clicks are reported only for views registered here, which is why the edit and
        // delete buttons need this call.
        adapter.addChildClickViewIds(R.id.tvDelete, R.id.tvEdit)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val model = adapter.getItem(position) as? AddressEntity
                if (model != null) {
                    when (view.id) {
                        R.id.tvEdit -> {
                            openEditPage(model)
                        }
                        R.id.tvDelete -> {
                            showDeleteDialog(model, position)
                        }
                    }
                }
            }
        })
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Turned off while the request runs so a scroll to the bottom cannot start an
            // overlapping page request.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // Load-more continues after the rows already shown, e.g. with 20 rows loaded the next
            // request uses offset 20, and a refresh always restarts at 0.
            val offset = if (loadMore) {
                adapter.data.size
            } else {
                0
            }
            val result = try {
                MineRepository.mineApi.getMyAddress(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            // Restored whether or not the request succeeded; on failure the list is left as it
            // was.
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            result?.let {
                bindList(it, loadMore)
            }
        }
    }

    private fun bindList(list: List<AddressEntity>, loadMore: Boolean) {
        if (!loadMore) {
            // A refresh replaces all rows, while a page from load-more is appended to them.
            adapter.setList(list)
        } else {
            adapter.addData(list)
        }
        // Fewer than 20 entries ends loading, and 20 or more completes the page. For example, 7 ends it and
        // 20 completes it.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setTitle("我的地址")
        // Views and listeners are set up before the first request, so the first page lands in a
        // list that is already attached to the adapter.
        initViews()
        requestData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_address_list, container, false)
}
