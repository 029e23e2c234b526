/*
 * Loads the exam filter headers, then builds a pager with one ExamListFragment per stage of the
 * selected subject. The fragment holds the loaded headers and the current subject, province and
 * year selections. onViewCreated wires the clicks and starts requestData, which stores the
 * response and calls updateContent to redraw the label, tab strip, empty view and pager. Picking
 * options in the filter dialog updates the selections and reruns the same request-and-redraw path.
 * The search label opens a routed search screen instead.
 */
package com.beltevan.phone.android.business.main.ui.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.flyco.tablayout.SlidingTabLayout
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.announcement.YearFilterEntity
import com.beltevan.phone.android.business.main.ui.exam.dialog.ExamFilterDialog
import com.beltevan.phone.android.business.main.ui.exam.list.ExamFilterEntity
import com.beltevan.phone.android.business.main.ui.exam.list.ExamListFragment
import com.beltevan.phone.android.business.main.ui.exam.pager.ExamPagerAdapter
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import com.beltevan.phone.android.text.DisplayUtils
import com.beltevan.phone.android.feature.user.UserManager
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.launch

class ExamFragment : BaseFragment() {

    /**
     * Null until the headers load, and null again after a failed request; the subject click checks
     * it before opening the dialog.
     */
    private var filterResponse: ExamFilterResponse? = null
    /**
     * The selections persist across reloads. subject defaults to the first subject of the tree,
     * while province and year stay null until the dialog reports a choice.
     */
    private var subject: SubjectEntity? = null
    private var province: ProvinceEntity? = null
    private var yearFilter: YearFilterEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val examViewModel = ViewModelProvider(this)[ExamViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.exam_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()
        // Runs after the view exists, because updateContent looks up every view through
        // requireView.
        requestData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        requireView().findViewById<TextView>(ViewIds.tvSubject).setOnClickListener {
            // A local copy lets the compiler smart-cast the mutable property after the null checks
            // below.
            val filterResponse = filterResponse
            // All three lists must be non-empty; otherwise only a toast is shown.
            if (filterResponse == null || filterResponse.provinces.isNullOrEmpty() || filterResponse.subjectTree.isNullOrEmpty() || filterResponse.years.isNullOrEmpty()) {
                ToastUtils.show("数据错误，请稍后再试")
            } else {
                showFilterDialog(
                    filterResponse.subjectTree,
                    filterResponse.provinces,
                    filterResponse.years,
                    subject,
                    province,
                    yearFilter
                )
            }
        }
        requireView().findViewById<TextView>(ViewIds.tvSearch).setOnClickListener {
            // Passes "exam" as the productType extra so the routed search screen knows which
            // content it serves.
            ARouter.getInstance().build("/main/search")
                .withSerializable("productType", "exam").navigation(requireActivity())
        }
    }

    private fun requestData() {
        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed,
        // before requireView could fail.
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed request leaves the filter data empty
            val result = try {
                ExamRepository.examService.getExamHeaders().dataSafe
            } catch (e: Exception) {
                null
            }
            // A failed reload overwrites headers that loaded earlier, which then makes
            // updateContent show the empty view.
            filterResponse = result
            updateContent(filterResponse)
        }
    }

    /**
     * With stages, the tab strip is shown and the subject label keeps a 4dp bottom margin; without
     * stages, the strip is gone and the margin grows to 20dp.
     */
    private fun updateSubjectVisibility(hasHeaderStage: Boolean) {
        val textViewExamListSubject = requireView().findViewById<TextView>(ViewIds.tvSubject)
        val layoutParams =
            textViewExamListSubject.layoutParams as ViewGroup.MarginLayoutParams
        val slidingTabLayoutList =requireView().findViewById<SlidingTabLayout>(ViewIds.tabLayout)
        if (hasHeaderStage) {
            slidingTabLayoutList.visibility = View.VISIBLE
            layoutParams.bottomMargin = DisplayUtils.dp2px(4)
        } else {
           slidingTabLayoutList.visibility = View.GONE
            layoutParams.bottomMargin = DisplayUtils.dp2px(20)
        }
        // Reassigning the params makes the view request a new layout with the changed margin.
        textViewExamListSubject.layoutParams = layoutParams
    }

    /**
     * The current selections are passed in so the dialog can preselect them. The listener receives
     * all three choices at once, each non-null.
     */
    private fun showFilterDialog(
        subjectEntities: List<SubjectEntity>,
        provinceEntities: List<ProvinceEntity>,
        yearFilterEntities: List<YearFilterEntity>,
        selectSubjectEntity: SubjectEntity?,
        selectProvinceEntity: ProvinceEntity?,
        selectYearFilterEntity: YearFilterEntity?
    ) {
        val builder = ExamFilterDialog.Builder()
        builder.title = "全部筛选"
        builder.isCancellable = true
        builder.provinceList = provinceEntities
        builder.subjectList = subjectEntities
        builder.yearList = yearFilterEntities
        builder.selectedProvinceEntity = selectProvinceEntity
        builder.selectedSubjectEntity = selectSubjectEntity
        builder.selectedYearEntity = selectYearFilterEntity
        val dialog = builder.build()
        dialog.listener = object : ExamFilterDialog.SelectionListener {
            override fun onSelected(
                provinceEntity: ProvinceEntity,
                subjectEntity: SubjectEntity,
                yearEntity: YearFilterEntity
            ) {
                province = provinceEntity
                subject = subjectEntity
                // Only the subject is persisted through UserManager; province and year live only
                // in this fragment.
                UserManager.saveSelectedSubject(subjectEntity)
                yearFilter = yearEntity
                // This refetches the headers instead of reusing filterResponse, so the pager is
                // rebuilt from a fresh response with the new selections.
                requestData()
            }
        }
        dialog.show(
            childFragmentManager,
            "AnnouncementFilterDialog"
        )
    }

    private fun updateContent(filterResponse: ExamFilterResponse?) {
        // Default to the first subject when none has been chosen yet
        if (subject == null) {
            subject = filterResponse?.subjectTree?.firstOrNull()
        }
        val textViewExamListSubject = requireView().findViewById<TextView>(ViewIds.tvSubject)
        textViewExamListSubject.text = subject?.label

        // This is false both for an empty subject tree and for a null response after a failed
        // request.
        val hasHeaderStage = !filterResponse?.subjectTree.isNullOrEmpty()
        updateSubjectVisibility(hasHeaderStage)

        val frameLayoutEmpty = requireView().findViewById<FrameLayout>(ViewIds.flEmptyView)

        if (hasHeaderStage) {
            frameLayoutEmpty.visibility = View.GONE
        } else {
            frameLayoutEmpty.visibility = View.VISIBLE
            // The method returns before touching the pager, so any adapter it already holds stays
            // attached behind the empty view.
            return
        }
        // The subject is matched by value, so a subject kept from an earlier response still finds
        // its entry in a newly loaded tree. If no entry matches, stages is null and the pager is
        // left unchanged.
        val stages = filterResponse?.subjectTree?.firstOrNull { it.value == subject?.value }?.stages

        val examFilterEntities = stages?.map {
            // Each stage becomes one list filter that shares the subject, year and province. Year
            // and province are null until the dialog sets them.
            ExamFilterEntity(subject!!.value, it.value, yearFilter?.value, province?.id)
        }

        val fragments = examFilterEntities?.map {
            ExamListFragment.newInstance(it)
        }

        if (fragments.isNullOrEmpty()) {
            return
        }

        val viewPagerExamList= requireView().findViewById<ViewPager>(ViewIds.viewPager)
        val arrayList = ArrayList(fragments)
        viewPagerExamList.adapter = ExamPagerAdapter(childFragmentManager, arrayList)

        // Labels are taken in stage order, which is the same order as the fragments, so tab i
        // titles page i.
        val tabs = stages.map {
            it.label
        }.toTypedArray()
        requireView().findViewById<SlidingTabLayout>(ViewIds.tabLayout).setViewPager(viewPagerExamList,tabs)
    }
}
