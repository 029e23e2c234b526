/*
 * Search screen for one content type. Search stores the typed word as keyWord, and requestData
 * fetches the first page; scrolling fetches more at an offset equal to the rows already shown, and
 * pull-to-refresh starts again at offset 0. productType is injected before onCreate and fixes the
 * adapter, the hint and which CoreRepository search runs. A tapped row opens an exam PDF, an
 * article or a course according to its type. An empty keyword never reaches the server; it clears
 * the list instead.
 */
package com.beltevan.phone.android.business.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.exam.ExamAdapter
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.main.ui.exam.ExamEntity
import com.beltevan.phone.android.business.mine.course.MyCourseAdapter
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.KeyboardUtils
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.launch

/**
 * Searches exams, articles or courses (productType exam | article | course) by word, 20 per page.
 */
@Route(path = "/main/search")
class SearchActivity : BaseActivity() {

    @Autowired
    @JvmField
    var productType: String = "article"

    // 当前搜索的关键词，空时不搜索
    private var keyWord = ""

    /**
     * Lazy, so it is first built in initView, after injection has set productType.
     */
    private val adapter: BaseQuickAdapter<*, BaseViewHolder> by lazy {
        when (productType) {
            "exam" -> ExamAdapter(mutableListOf())
            "course" -> MyCourseAdapter(mutableListOf())
            else -> InformationAdapter(mutableListOf())
        }
    }

    private fun initView() {
        etSearch.hint = when (productType) {
            "exam" -> "搜索试卷"
            "course" -> "搜索课程"
            else -> "搜索公告"
        }
        // Returning true only for the search action consumes it; other editor actions keep their
        // default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) startSearch()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        tvSearch.setOnClickListener { startSearch() }

        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        // Load more passes true, so the next request starts at data.size.
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        // A row tap passes no PDF URL, so an exam opens its fileUrl.
        adapter.setOnItemClickListener { adapter, _, position ->
            openItem(adapter.data[position], null)
        }
        // 试卷的“查看答案”打开答案 PDF
        adapter.addChildClickViewIds(R.id.tvSeePdf)
        // Only exam rows react; the answer URL replaces the exam file in the preview.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            (adapter.data[position] as? ExamEntity)?.let { openItem(it, it.answer_url) }
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            requestData(false)
        }
    }

    /**
     * Item types other than these three do nothing.
     */
    private fun openItem(item: Any?, pdfUrl: String?) {
        when (item) {
            is ExamEntity -> ARouter.getInstance().build("/course/previewPdf")
                .withString("pdfUrl", pdfUrl ?: item.fileUrl())
                .withString("pdfTitle", item.fileName())
                .navigation(this)
            is ArticleDetailEntity -> ARouter.getInstance().build("/article/articleDetail")
                .withInt("id", item.id).navigation(this)
            is CourseDetailEntity -> ARouter.getInstance().build("/home/courseDetail")
                .withInt("id", item.id).navigation(this)
        }
    }

    private fun startSearch() {
        KeyboardUtils.hideKeyboard(etSearch)
        // Trimmed, so a query of only spaces becomes empty and clears the list instead of
        // searching.
        keyWord = etSearch.text.toString().trim()
        requestData(false)
    }

    /**
     * Picks the call with the same productType as the adapter, so the rows returned match the
     * adapter's row type.
     */
    private suspend fun search(offset: Int): List<Any>? = when (productType) {
        "exam" -> CoreRepository.coreService.searchExam(keyWord, offset).dataSafe
        "course" -> CoreRepository.coreService.searchCourse(keyWord, offset).dataSafe
        else -> CoreRepository.coreService.searchArticle(keyWord, offset).dataSafe
    }

    @Suppress("UNCHECKED_CAST")
    private fun requestData(isLoadMore: Boolean) {
        // Cast so that one code path can clear and fill the rows of any of the three adapters.
        val data = adapter.data as MutableList<Any>
        if (keyWord.isEmpty()) {
            // 空关键词不搜索，清空结果
            data.clear()
            adapter.notifyDataSetChanged()
            // loadMoreEnd(true) hides the load-more footer while there is no query.
            adapter.loadMoreModule.loadMoreEnd(true)
            swipeRefreshLayout.isRefreshing = false
            return
        }
        lifecycleScope.launch {
            // Load more is off while a request runs, so a scroll cannot start a second request at
            // the same offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // Example: with 40 rows shown, load more asks for offset 40; a refresh or new search
            // asks for 0.
            val offset = if (isLoadMore) data.size else 0
            val list = try {
                search(offset)
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            // After a failed request the rows already shown stay unchanged.
            list ?: return@launch
            if (!isLoadMore) {
                data.clear()
            }
            data.addAll(list)
            adapter.notifyDataSetChanged()
            // The empty view is set only after a reply, so it does not appear before the first
            // search.
            adapter.setEmptyView(R.layout.nb_common_list_empty_view)
            // A page shorter than 20 ends paging: 13 rows stop loading, while 20 rows allow
            // another request.
            if (list.size < 20) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects first because the adapter and the hint read productType.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        title = "搜索"
        initView()
    }
}
