/*
 * Shows a three-column grid of goods and a paged list of document packages, both filled from one
 * home request. The first load and pull-to-refresh ask for offset 0, and the package list's
 * load-more asks for the next offset. Each response replaces the whole goods grid, while packages
 * are either replaced or appended depending on loadMore. Tapping an item in either list opens its
 * detail route with the item's id.
 */
package com.beltevan.phone.android.business.main.ui.books

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.books.adapter.BookGoodsAdapter
import com.beltevan.phone.android.business.main.ui.books.adapter.BookPackageAdapter
import com.beltevan.phone.android.business.pay.GoodsDetailEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.books_fragment.*
import kotlinx.coroutines.launch

class BooksFragment : BaseFragment() {

    private val bookAdapter by lazy {
        BookGoodsAdapter(mutableListOf())
    }

    private val bookPackageAdapter by lazy {
        BookPackageAdapter(mutableListOf())
    }

    private fun setupPackageList() {
        rvMaterialList.apply {
            this.layoutManager = LinearLayoutManager(requireContext())
            this.adapter = bookPackageAdapter
        }

        // Load-more asks for the next page, with the offset set to the number of packages already
        // shown.
        bookPackageAdapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }

        // The safe cast yields null for any item that is not a BookPackageEntity, so tapping it
        // does nothing.
        bookPackageAdapter.setOnItemClickListener { adapter, _, position ->
            val book = adapter.data[position] as? BookPackageEntity
            book?.let {
                ARouter.getInstance().build("/book/bookPackageDetail").withInt("id", book.id)
                    .navigation(requireContext())
            }

        }
    }

    private fun setupBookList() {
        rvBookList.apply {
            this.layoutManager = GridLayoutManager(requireContext(), 3)
            this.adapter = bookAdapter
        }
        bookAdapter.setOnItemClickListener { adapter, _, position ->
            val book = adapter.data[position] as? GoodsDetailEntity
            book?.let {
                ARouter.getInstance().build("/goods/goodsDetail").withInt("id", book.id)
                    .navigation(requireContext())
            }

        }
    }

    private fun setupViews() {
        swipeRefreshLayout.apply {
            this.setColorSchemeResources(R.color.colorPrimary)
            this.setOnRefreshListener {
                requestData(loadMore = false)
            }
        }
        setupBookList()
        setupPackageList()
    }

    /**
     * Load-more is turned off while the request runs, so the list cannot start a second page
     * request until this one finishes. The spinner shows for both refresh and load-more.
     */
    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            bookPackageAdapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // For example, with 40 packages shown, load-more requests offset 40 and limit 20,
            // while a refresh always starts at 0.
            val offset = if (loadMore) {
                bookPackageAdapter.data.size
            } else 0
            // Any exception is logged and turned into null, so both lists keep their current
            // contents, but the spinner and load-more are still restored below.
            val data = try {
                BookRepository.bookService.fetchHomeBooks(offset, 20).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            bookPackageAdapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            // A missing list in the response leaves that adapter untouched.
            data?.book_list?.let {
                replaceBooks(it)
            }
            data?.doc_dir_list?.let {
                updatePackages(it, loadMore)
            }
        }
    }

    /**
     * The goods grid is cleared and refilled on every response, including load-more, so it always
     * shows only the latest book_list.
     */
    private fun replaceBooks(list: List<GoodsDetailEntity>) {
        bookAdapter.data.clear()
        bookAdapter.addData(list)
    }

    private fun updatePackages(list: List<BookPackageEntity>, loadMore: Boolean) {
        if (!loadMore) {
            bookPackageAdapter.data.clear()
        }
        bookPackageAdapter.addData(list)
        // 20 matches the requested limit. A page of 12 means the last page, so load-more stops. A
        // full page of 20 allows another request, and if that returns 0 items, load-more then
        // ends.
        if (list.size < 20) {
            bookPackageAdapter.loadMoreModule.loadMoreEnd()
        } else {
            bookPackageAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel = ViewModelProvider(this).get(BooksViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.books_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // The first load happens only after the adapters and listeners are in place.
        requestData(loadMore = false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
