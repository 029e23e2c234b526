/*
 * Course tab: when its view is created it shows the saved province, wires the province label to a
 * picker and requests the course headers once. The reply is kept in filterResponse and feeds both
 * the picker and the pages, so tapping the label before the reply arrives or after a failure only
 * shows a toast. updateContent turns each subject into a page, appends the hot-video and follow
 * pages, and binds pager and tabs.
 */
package com.beltevan.phone.android.business.main.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.daodan.daodanapp.R
import com.flyco.tablayout.SlidingTabLayout
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.course.dialog.CourseSelectedProvinceDialog
import com.beltevan.phone.android.business.main.ui.course.pager.CoursePagerAdapter
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.launch

/**
 * 课程：地区选择，每个科目一页课程，另有热门视频与关注两页
 */
class CourseFragment : BaseFragment() {

    private val courseViewModel by lazy { ViewModelProvider(this)[CourseViewModel::class.java] }
    /**
     * Null until the header request succeeds, and left null when it throws or its code is not
     * success.
     */
    private var filterResponse: CourseFilterResponse? = null
    /**
     * Starts from the saved province; the picker may set it to null, which brings back the
     * all-regions label.
     */
    private var province: ProvinceEntity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.course_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        province = UserManager.getSelectedProvince()
        updateProvince()
        requireView().findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            val provinces = filterResponse?.provinces
            // Covers both missing headers (null) and a reply without provinces.
            if (provinces.isNullOrEmpty()) {
                ToastUtils.show("数据错误，请稍后再试")
            } else {
                showProvinceDialog(provinces)
            }
        }
        // Runs on every onViewCreated, so a recreated view requests the headers again.
        requestData()
    }

    private fun requestData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed request leaves the headers empty and shows the empty view
            filterResponse = try {
                // dataSafe is null for any reply whose code is not success, so a server-side
                // failure ends the same way as a thrown exception.
                courseViewModel.courseService.getCourseHeaders().dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            updateContent(filterResponse)
        }
    }

    private fun showProvinceDialog(provinces: List<ProvinceEntity>) {
        val builder = CourseSelectedProvinceDialog.Builder()
        builder.title = "选择地区"
        builder.provinceList = provinces
        builder.selectedProvinceEntity = province
        builder.onSelectedListener = object : CourseSelectedProvinceDialog.OnProvinceSelectedListener {
            override fun onProvinceSelected(province: ProvinceEntity?) {
                // A picked province becomes the user's province; clearing only resets this label.
                this@CourseFragment.province = province
                province?.let { UserManager.saveSelectedProvince(it) }
                updateProvince()
            }
        }
        // The dialog goes through childFragmentManager, so it belongs to this fragment.
        builder.build().show(childFragmentManager, "CourseSelectedProvinceDialog")
    }

    private fun updateProvince() {
        // view is null once the view is gone, so a late call skips the label instead of throwing.
        view?.findViewById<TextView>(R.id.tvProvince)?.text = province?.name ?: "全部地区"
    }

    /**
     * Builds pages only when at least one subject exists; otherwise it shows the empty view and
     * returns without touching the pager.
     */
    private fun updateContent(filterResponse: CourseFilterResponse?) {
        val subjects = filterResponse?.subjectTree.orEmpty()
        requireView().findViewById<FrameLayout>(R.id.flEmptyView).visibility =
            if (subjects.isEmpty()) View.VISIBLE else View.GONE
        if (subjects.isEmpty()) {
            return
        }
        // Subject pages come first in server order, then the two fixed pages: subjects A and B
        // give the tabs A, B, hot videos, follows.
        val categories = subjects.map { Category("subject", it.label, it.value) } +
                listOf(Category("video", "热门视频"), Category("follow", "我的关注"))

        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = CoursePagerAdapter(childFragmentManager, categories)
        // One title per category, in page order
        val tabs = categories.map { it.title }.toTypedArray()
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(viewPager, tabs)
    }
}
