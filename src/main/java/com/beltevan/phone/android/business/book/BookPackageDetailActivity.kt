/*
 * Shows a paged list of PDF documents that belong to one book package, opened through the
 * "/book/bookPackageDetail" route with an "id" extra. onCreate injects the extra, rejects an
 * invalid id, builds the list and requests the first page. Pull-to-refresh reloads from offset 0,
 * and scrolling to the end requests the next page, using the current item count as the offset.
 * Tapping a row opens the PDF preview route with the entity's URL and name.
 */
package com.beltevan.phone.android.business.book

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import com.beltevan.phone.android.business.main.ui.books.BookPdfEntity
import com.beltevan.phone.android.business.main.ui.books.BookRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.activity_book_package_detail.*
import kotlinx.coroutines.launch

@Route(path = "/book/bookPackageDetail")
class BookPackageDetailActivity : BaseActivity() {

    /**
     * Assigned by ARouter injection in onCreate before the id is validated.
     */
    @JvmField
    @Autowired(name = "id")
    var packageId: Int = 0

    /**
     * Created lazily on first use in initView. It is internal so the startDownloadPdf extension in
     * this package can redraw its rows.
     */
    internal val adapter by lazy { BookPdfAdapter(mutableListOf()) }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.let { ad ->
            ad.loadMoreModule.setOnLoadMoreListener {
                requestData(isLoadMore = true)
            }
            // The safe cast skips any row that is not a BookPdfEntity instead of throwing.
            ad.setOnItemClickListener { adapter, _, position ->
                (adapter.data[position] as? BookPdfEntity)?.let {
                    openPdfPreview(this, it)
                }
            }
        }
        swipeRefreshLayout.run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(isLoadMore = false) }
        }
    }

    private fun openPdfPreview(context: Context, entity: DownloadableFile) {
        ARouter.getInstance().build("/course/previewPdf")
            .withString("pdfUrl", entity.fileUrl())
            .withString("pdfTitle", entity.fileName())
            .navigation(context)
    }

    private fun addPageItems(list: List<BookPdfEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            // A refresh replaces the list, while a load-more appends to it.
            adapter.data.clear()
        }
        adapter.addData(list)
        // a page shorter than 20 items means there is nothing more to load
        if (list.size < 20) {
            // For example, a page of 12 items ends paging, while a full page of 20 lets the next
            // scroll request the page at the new size.
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays disabled while this request runs, so a scroll cannot start a second
            // overlapping page request.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // For example, with 40 items loaded, the next page is requested at offset 40.
            val offset = if (isLoadMore) adapter.data.size else 0
            val list = try {
                BookRepository.bookService.dirDocList(packageId, offset).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            list?.let {
                addPageItems(it, isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before the id check so packageId already holds the extra when it is
        // validated.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        if (!GsonHelper.isValidId(packageId)) {
            // An invalid id closes the screen before any layout is set or request is made.
            ToastUtils.show("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_book_package_detail)
        initView()
        requestData(isLoadMore = false)
    }
}
