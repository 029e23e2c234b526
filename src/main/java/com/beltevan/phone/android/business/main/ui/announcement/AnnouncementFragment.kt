/*
 * Shows a paged list of articles that the user narrows by subject, province, sort order, target
 * count and date range. Each filter dialog stores its choice in a field, updates the matching
 * label and calls requestData(false) to reload from offset zero. requestData loads the filter
 * options into filterResponse until one load succeeds, defaulting subject and province to the
 * first option. It then queries filterArticle with every current selection and an offset equal to
 * the number of items already shown. bindArticleList replaces or appends the results and ends
 * paging when a page holds fewer than 20 items.
 */
package com.beltevan.phone.android.business.main.ui.announcement

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.base.Entity
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.main.ui.announcement.dialog.AnnouncementLabelFilterDialog
import com.beltevan.phone.android.business.main.ui.announcement.dialog.AnnouncementSubjectProvinceFilterDialog
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.announcement_fragment.*
import kotlinx.coroutines.launch
import lib.kit.ui.toast.ToastUtils

class AnnouncementFragment : BaseFragment() {

    /**
     * Holds the sort, target-count, subject and province option lists; every dialog but the date
     * dialog reads it, and it stays null until a filter request succeeds.
     */
    private var filterResponse: ArticleFilterResponse? = null

    /**
     * The selections below are sent together in every filterArticle call; a null selection is
     * passed as a null argument.
     */
    private var selectedSubject: SubjectEntity? = null
    private var selectedProvince: ProvinceEntity? = null
    private var selectedSort: SortFilterEntity? = null
    private var selectedTargetCount: TargetCountFilterEntity? = null
    private var startDate: DateFilterEntity? = null
    private var endDate: DateFilterEntity? = null

    /**
     * Starts with an empty list and is created once per fragment instance, so appended pages
     * accumulate here and its size doubles as the next offset.
     */
    private val informationAdapter: InformationAdapter by lazy { InformationAdapter(arrayListOf()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.announcement_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel: AnnouncementViewModel = ViewModelProvider(this).get(AnnouncementViewModel::class.java)
        // TODO: Use the ViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because the listeners and the list setup touch views that exist only after
        // inflation; the first request then loads with offset zero.
        setUpClickListeners()
        requestData(false)
    }

    private fun setUpClickListeners() {
        tvSearch.setOnClickListener {
            // Opens the search screen by route, passing "article" as the product type.
            ARouter.getInstance().build("/main/search").withString("productType", "article").navigation(requireContext())
        }
        llSubjectProvince.setOnClickListener {
            showSubjectProvinceFilter()
        }
        llSort.setOnClickListener {
            showSortFilterDialog()
        }
        llAdmissionNumber.setOnClickListener {
            showTargetCountFilterDialog()
        }
        llTime.setOnClickListener {
            showDateFilterDialog()
        }
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = informationAdapter

        informationAdapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }

        informationAdapter.setOnItemClickListener { adapter, _, position ->
            val articleDetailEntity = adapter.data[position] as? ArticleDetailEntity
            articleDetailEntity?.let {
                ARouter.getInstance().build("/article/articleDetail").withInt("id", it.id).navigation(requireContext())
            }
        }

        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            // Pull-to-refresh reloads the first page with the current filters.
            setOnRefreshListener {
                requestData(false)
            }
        }
    }

    private fun showSubjectProvinceFilter() {
        val allSubject = filterResponse?.subjects
        val allProvince = filterResponse?.provinces
        // Both lists must be non-empty. Before the filter load succeeds, or after it fails, the
        // user gets a toast instead of a dialog.
        if (allSubject.isNullOrEmpty() || allProvince.isNullOrEmpty()) {
            ToastUtils.show("数据错误，请稍后再试")
            return
        }

        showSubjectProvinceDialog(allSubject, allProvince, selectedSubject, selectedProvince)
    }

    // Clears the province label when both labels read "全部"
    private fun resetProvinceTextIfAll() {
        val subjectText = tvSubject.text
        val provinceTextView = tvProvince
        val provinceText = provinceTextView.text

        // The province label is blanked only when both labels read exactly "全部"; it is called
        // after each setter so the check sees the latest text.
        if (subjectText == provinceText && subjectText == "全部") {
            provinceTextView.text = ""
        }
    }

    private fun bindArticleList(articleList: List<ArticleDetailEntity>, isLoadMore: Boolean) {
        // A refresh clears the old items before adding; a load-more keeps them and appends.
        if (!isLoadMore) {
            informationAdapter.data.clear()
        }
        informationAdapter.addData(articleList)
        // The empty view is set after the data, so it shows only when the list is still empty.
        informationAdapter.setEmptyView(R.layout.nb_common_list_empty_view)

        // Pages are taken as 20 items. A full page of 20 leaves paging open, while 7 items mark
        // the end so the list stops asking for more.
        if (articleList.size < 20) {
            informationAdapter.loadMoreModule.loadMoreEnd()
        } else {
            informationAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Disabling load-more while a request is in flight keeps the list from firing another
            // page request on top of this one; the spinner shows for both refresh and load-more.
            informationAdapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true

            // The filter options are loaded once, before the first article request
            if (filterResponse == null) {
                // On failure this stays null, so the next requestData call tries to load the
                // filter options again.
                filterResponse = try {
                    AnnouncementRepository.announcementService.getArticleFilter().getDataSafe()
                } catch (e: Exception) {
                    Logger.error("getDataSafe error e=" + e.message)
                    null
                }

                // Keeps an existing selection and otherwise takes the first option. If the load
                // failed, both are null, and the setters leave the labels unchanged because null
                // equals null.
                setSelectedProvince(selectedProvince ?: filterResponse?.provinces?.firstOrNull())
                setSelectedSubject(selectedSubject ?: filterResponse?.subjects?.firstOrNull())
            }

            // When 40 items are shown, a load-more asks from offset 40, while a refresh or filter
            // change always asks from 0.
            val offset = if (isLoadMore) informationAdapter.data.size else 0
            val articleList = try {
                AnnouncementRepository.announcementService.filterArticle(
                    selectedSubject?.entityId,
                    selectedProvince?.entityId,
                    selectedSort?.value,
                    selectedTargetCount?.value,
                    startDate?.getFormatString(),
                    endDate?.getFormatString(),
                    offset
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }

            // Paging and the spinner are reset even when the request failed; a failed list leaves
            // the adapter's current items in place.
            informationAdapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            articleList?.let { list -> bindArticleList(list, isLoadMore) }
        }
    }

    private fun setSelectedProvince(province: ProvinceEntity?) {
        // The label is rewritten only when the new value differs by !=, which uses the entity's
        // own equality.
        if (selectedProvince != province) {
            tvProvince.text = province?.name
        }
        selectedProvince = province
        resetProvinceTextIfAll()
    }

    private fun setSelectedSubject(subject: SubjectEntity?) {
        if (selectedSubject != subject) {
            tvSubject.text = subject?.label
        }
        selectedSubject = subject
        resetProvinceTextIfAll()
    }

    private fun setSelectedSort(sort: SortFilterEntity?) {
        selectedSort = sort
        // A null sort clears the stored selection but leaves the label text as it was.
        sort?.let {
            try {
                tvSort.text = it.label
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.e("catchException", "message = " + e.message)
            }
        }
    }

    private fun setSelectedTargetCount(targetCount: TargetCountFilterEntity?) {
        selectedTargetCount = targetCount
        // As with sort, a null value leaves the label showing the previous choice.
        targetCount?.let { tvAdmissionNumber.text = it.label }
    }

    private fun showSubjectProvinceDialog(
        allSubject: List<SubjectEntity>,
        allProvince: List<ProvinceEntity>,
        currentSelectSubject: SubjectEntity?,
        currentSelectProvince: ProvinceEntity?
    ) {
        val builder = AnnouncementSubjectProvinceFilterDialog.Builder()
        builder.title = "全部筛选"
        builder.isCancellable = true
        builder.provinceList = allProvince
        builder.subjectList = allSubject

        builder.selectedProvinceEntity = currentSelectProvince
        builder.selectedSubjectEntity = currentSelectSubject

        val dialog = builder.build()

        // Confirming applies province before subject, then reloads the first page so offset and
        // results match the new filters.
        dialog.setListener(object : AnnouncementSubjectProvinceFilterDialog.OnConfirmListener {
            override fun onConfirm(
                    province: ProvinceEntity,
                    subject: SubjectEntity
            ) {
                setSelectedProvince(province)
                setSelectedSubject(subject)
                requestData(false)
            }
        })
        dialog.show(childFragmentManager, "AnnouncementFilterDialog")
    }

    /**
     * Shared by the sort and target-count filters; the caller supplies the option list, the
     * current choice and the listener that applies the result.
     */
    fun showLabelFilterDialog(list: List<Entity>, selected: Entity?, onSelectedListener: AnnouncementLabelFilterDialog.Listener) {
        val builder = AnnouncementLabelFilterDialog.Builder()
        builder.type = "selectedLabel"
        builder.labelList = list
        builder.selectedEntity = selected
        builder.isCancellable = true

        val dialog = builder.build()

        dialog.listener = onSelectedListener
        dialog.show(childFragmentManager, null)
    }

    private fun showSortFilterDialog() {
        val sortList = filterResponse?.sorts
        if (sortList.isNullOrEmpty()) {
            ToastUtils.show("数据错误，请稍后再试")
            return
        }
        // The row stays highlighted while its dialog is open; onDismiss clears the highlight.
        llSort.isSelected = true

        showLabelFilterDialog(sortList, selectedSort, object : AnnouncementLabelFilterDialog.Listener {
            override fun onLabelSelected(baseFilterEntity: Entity) {
                // The cast holds because this dialog was given only the sort list from
                // filterResponse.
                setSelectedSort(baseFilterEntity as SortFilterEntity)
                requestData(false)
            }

            override fun onDismiss() {
                llSort.isSelected = false
            }
        })
     }

    private fun showTargetCountFilterDialog() {
        val targetCountList = filterResponse?.target_count
        if (targetCountList.isNullOrEmpty()) {
            ToastUtils.show("数据错误，请稍后再试")
            return
        }
        llAdmissionNumber.isSelected = true

        showLabelFilterDialog(targetCountList, selectedTargetCount, object: AnnouncementLabelFilterDialog.Listener {
            override fun onLabelSelected(baseFilterEntity: Entity) {
                // The cast holds because the dialog was given only the target_count list.
                setSelectedTargetCount(baseFilterEntity as TargetCountFilterEntity)
                requestData(false)
            }

            override fun onDismiss() {
                llAdmissionNumber.isSelected = false
            }
        })
    }

    private fun showDateFilterDialog() {
        // Unlike the label filters, this dialog needs no filterResponse, so it opens even before
        // the filter options have loaded.
        llTime.isSelected = true

        val builder = AnnouncementLabelFilterDialog.Builder()
        builder.type = "selectedDate"
        builder.startDate = startDate
        builder.endDate = endDate
        builder.isCancellable = true

        val dialog = builder.build()

        dialog.listener = object: AnnouncementLabelFilterDialog.Listener {
            // Either end of the range may be null; a null end passes null to filterArticle through
            // getFormatString's safe call.
            override fun onDateRangeSelected(startDate: DateFilterEntity?, endDate: DateFilterEntity?) {
                this@AnnouncementFragment.startDate = startDate
                this@AnnouncementFragment.endDate = endDate
                requestData(false)
            }

            override fun onDismiss() {
                llTime.isSelected = false
            }
        }
        dialog.show(childFragmentManager, null)
    }
}
