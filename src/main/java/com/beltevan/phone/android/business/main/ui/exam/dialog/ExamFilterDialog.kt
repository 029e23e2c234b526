/*
 * Shows a bottom sheet where the user picks one province, one subject and one year from three
 * three-column grids, then passes the three picks to a SelectionListener. Callers fill a
 * serializable Builder with the lists, the initial picks and a title. create stores the Builder in
 * the fragment arguments, and onViewCreated reads it back, copies the initial picks into the
 * selected fields, and wires the close, confirm and reset buttons and the three grids. Each tap on
 * a grid replaces the matching selected field and redraws that adapter. Confirm fires the listener
 * only when all three fields are non-null, and onStart opens the sheet fully expanded.
 */
package com.beltevan.phone.android.business.main.ui.exam.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.daodan.daodanapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.main.ui.announcement.YearFilterEntity
import com.beltevan.phone.android.business.main.ui.announcement.dialog.CommonFilterAdapter
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity

import lib.kit.ui.toast.ToastUtils

import java.io.Serializable

import kotlin.properties.Delegates

/**
 * 历年试题筛选弹出框，以下内容需要保持为非空：
 * provinceList
 * subjectList
 * yearList
 * selectedProvinceEntity
 * selectedSubjectEntity
 * selectedYearEntity
 */
class ExamFilterDialog : BottomSheetDialogFragment() {

    companion object Factory {
        /**
         * The builder travels in the arguments Bundle under "keyBuilder", which is the key
         * onViewCreated reads. Cancelability is copied onto the fragment here rather than read
         * later.
         */
        fun create(builder: Builder): ExamFilterDialog {
            val dialog = ExamFilterDialog()
            dialog.isCancelable = builder.isCancellable
            dialog.arguments = Bundle().also { it.putSerializable("keyBuilder", builder) }
            return dialog
        }
    }

    /**
     * These notNull delegates throw if read before the setup methods assign them. The reset
     * handler is safe to read them because bindListeners builds all three adapters before any
     * click can arrive.
     */
    private var subjectAdapter by Delegates.notNull<CommonFilterAdapter>()
    private var provinceAdapter by Delegates.notNull<CommonFilterAdapter>()
    private var yearAdapter by Delegates.notNull<CommonFilterAdapter>()

    /**
     * These start as the builder's picks and change on each grid tap or reset. Confirm reads them,
     * and the listener fires only when none is null.
     */
    var selectedSubjectEntity: SubjectEntity? = null
    var selectedProvinceEntity: ProvinceEntity? = null
    var selectedYearEntity: YearFilterEntity? = null
    /**
     * The caller sets this after create. It is not stored in the arguments, so nothing here
     * restores it on a recreated fragment, and confirm would then only dismiss.
     */
    var listener: SelectionListener? = null

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * 对外提供的构建类
     */
    class Builder : Serializable {

        /**
         * 当前选中省份
         */
        var selectedProvinceEntity: ProvinceEntity? = null

        /**
         * 当前选中科目
         */
        var selectedSubjectEntity: SubjectEntity? = null

        /**
         * 当前选中日期
         */
        var selectedYearEntity: YearFilterEntity? = null

        /**
         * 是否可以取消
         */
        var isCancellable: Boolean = true

        /**
         * 筛选标题
         */
        var title: String? = null

        /**
         * The lists default to empty. The adapters receive copies via toMutableList, so changing
         * these lists after setup does not reach the grids.
         */
        var provinceList: List<ProvinceEntity> = emptyList()
        var subjectList: List<SubjectEntity> = emptyList()
        var yearList: List<YearFilterEntity> = emptyList()

        fun build() = create(this)

    }

    interface SelectionListener {
        fun onSelected(
            provinceEntity: ProvinceEntity,
            subjectEntity: SubjectEntity,
            yearEntity: YearFilterEntity
        )
    }

    /**
     * Every province cell takes one span of the three-column grid, so each row holds three
     * provinces.
     */
    private object ProvinceSpanLookup : GridSpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            return 1
        }
    }

    private object YearSpanLookup : GridSpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            return 1
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing or is not a Builder, no buttons or grids are bound.
        val builder = arguments?.get("keyBuilder") as? Builder
        builder?.let {
            selectedProvinceEntity = it.selectedProvinceEntity
            selectedSubjectEntity = it.selectedSubjectEntity
            selectedYearEntity = it.selectedYearEntity
            bindListeners(builder)
        }
    }

    private fun bindListeners(builder: Builder) {
        requireView().findViewById<ImageView>(ViewIds.ivClose)
            .setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(ViewIds.tvConfirm)
            .setOnClickListener {
                // The fields are copied into locals so the null check smart-casts them for the
                // listener call.
                val provinceEntity = selectedProvinceEntity
                val subjectEntity = selectedSubjectEntity
                val yearEntity = selectedYearEntity
                if (provinceEntity != null && subjectEntity != null && yearEntity != null) {
                    // The sheet is dismissed before the listener runs, so the listener sees the
                    // dialog already closing.
                    dismiss()
                    listener?.onSelected(provinceEntity, subjectEntity, yearEntity)
                } else {
                    ToastUtils.show("请先选择")
                }
            }
        // 重置：各列表选中第一项
        requireView().findViewById<TextView>(ViewIds.tvReset).setOnClickListener {
            // Reset selects the first item of each grid. An empty grid yields null, after which
            // confirm shows the toast instead of firing.
            selectedSubjectEntity = subjectAdapter.data.firstOrNull() as? SubjectEntity
            selectedProvinceEntity =
                provinceAdapter.data.firstOrNull() as? ProvinceEntity
            selectedYearEntity = yearAdapter.data.firstOrNull() as? YearFilterEntity
            subjectAdapter.setSelected(selectedSubjectEntity)
            subjectAdapter.notifyDataSetChanged()
            provinceAdapter.setSelected(selectedProvinceEntity)
            provinceAdapter.notifyDataSetChanged()
            yearAdapter.setSelected(selectedYearEntity)
            yearAdapter.notifyDataSetChanged()
        }
        // The layout's own title stays unless the builder's title is non-blank.
        builder.title?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(ViewIds.tvTitle)
                    .also { textView ->
                        textView.text = builder.title
                    }
            }
        }
        // All three adapters must be assigned here, because the reset handler reads them and the
        // notNull delegates would throw otherwise.
        setupSubjectList(builder)
        setupYearList(builder)
        setupProvinceList(builder)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    private fun setupProvinceList(builder: Builder) {
        val provinceList = requireView().findViewById<RecyclerView>(ViewIds.rvAreaList)
        // Three columns; each cell spans one of them.
        provinceList.layoutManager = GridLayoutManager(requireContext(), 3)
        provinceAdapter =
            CommonFilterAdapter(builder.provinceList.toMutableList(), selectedProvinceEntity)
        provinceList.adapter = provinceAdapter
        provinceAdapter.setGridSpanSizeLookup(ProvinceSpanLookup)
        provinceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes the adapter's data, and the cast assumes the grid holds
                // ProvinceEntity items. A full redraw clears the old highlight as well as drawing
                // the new one.
                selectedProvinceEntity = provinceAdapter.data[position] as ProvinceEntity
                provinceAdapter.setSelected(selectedProvinceEntity)
                provinceAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun setupSubjectList(builder: Builder) {
        val subjectList = requireView().findViewById<RecyclerView>(ViewIds.rvSubjectList)
        subjectList.layoutManager = GridLayoutManager(requireContext(), 3)
        subjectAdapter =
            CommonFilterAdapter(builder.subjectList.toMutableList(), selectedSubjectEntity)
        subjectList.adapter = subjectAdapter
        subjectAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Same pattern as the province grid. No span lookup is set for this grid.
                selectedSubjectEntity = subjectAdapter.data[position] as SubjectEntity
                subjectAdapter.setSelected(selectedSubjectEntity)
                subjectAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun setupYearList(builder: Builder) {
        val yearList = requireView().findViewById<RecyclerView>(ViewIds.rvYearList)
        yearList.layoutManager = GridLayoutManager(requireContext(), 3)
        yearAdapter =
            CommonFilterAdapter(builder.yearList.toMutableList(), selectedYearEntity)
        yearList.adapter = yearAdapter
        yearAdapter.setGridSpanSizeLookup(YearSpanLookup)
        yearAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Same pattern as the province grid, with the cast assuming YearFilterEntity
                // items.
                selectedYearEntity = yearAdapter.data[position] as YearFilterEntity
                yearAdapter.setSelected(selectedYearEntity)
                yearAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain every id bindListeners looks up, since those lookups are used
        // without null checks.
        return inflater.inflate(R.layout.dialog_exam_filter, container)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.delegate?.findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )?.let {
            // design_bottom_sheet is the Material sheet container, present only once the dialog is
            // shown, which is why this runs in onStart. Its background is cleared, and the state
            // is set to expanded so the whole sheet shows without dragging.
            bottomSheetBehavior = BottomSheetBehavior.from<View>(it)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
