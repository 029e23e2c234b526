/*
 * Bottom-sheet dialog where the user picks one subject and one province from two three-column
 * grids, then confirms the pair. The caller fills a serializable Builder, which create stores in
 * the fragment arguments. onViewCreated reads it back, seeds the two selections and wires the
 * views. Grid taps, reset and confirm all read or write selectedSubject and selectedProvince.
 * Confirm hands the pair to OnConfirmListener only when both are set.
 */
package com.beltevan.phone.android.business.main.ui.announcement.dialog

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
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.daodan.daodanapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import lib.kit.ui.toast.ToastUtils
import java.io.Serializable
import kotlin.properties.Delegates

class AnnouncementSubjectProvinceFilterDialog : BottomSheetDialogFragment() {

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var selectedProvince: ProvinceEntity? = null
    private var selectedSubject: SubjectEntity? = null

    private var listener: OnConfirmListener? = null

    private var subjectAdapter by Delegates.notNull<CommonFilterAdapter>()
    private var provinceAdapter by Delegates.notNull<CommonFilterAdapter>()

    /**
     * Runs after the dialog window exists, so the sheet's container can be looked up. It is forced
     * fully expanded, and its background is made transparent so the inflated layout's own
     * background shows.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog as? BottomSheetDialog

        val bottomSheet = bottomSheetDialog?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        bottomSheet?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Only when the arguments hold a Builder are the selections seeded and the views wired. This
     * replaces any values passed to setSelectedSubject or setSelectedProvince earlier, even with
     * null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.get(KEY_BUILDER)?.let {
            val builder = it as? Builder
            builder?.let { b ->
                selectedProvince = builder.selectedProvinceEntity
                selectedSubject = builder.selectedSubjectEntity
                setupViews(b)
            }
        }
    }

    /**
     * Must run after both grids have views, because the reset and item-click handlers use the two
     * adapters.
     */
    private fun setupViews(builder: Builder) {
        requireView().findViewById<ImageView>(ViewIds.IVCancel).setOnClickListener {
            dismiss()
        }
        // The dialog is dismissed before the listener runs, and the listener always receives a
        // non-null province and subject.
        requireView().findViewById<TextView>(ViewIds.TVConfirm).setOnClickListener {
            val province = selectedProvince
            val subject = selectedSubject

            if (province == null || subject == null) {
                ToastUtils.show("请先选择")
                return@setOnClickListener
            }

            dismiss()
            listener?.onConfirm(province, subject)
        }

        // Reset picks the first item of each list. With an empty list the selection becomes null,
        // so confirm then shows the toast.
        requireView().findViewById<TextView>(ViewIds.ResetButtonID).setOnClickListener {
            selectedSubject = subjectAdapter.data.firstOrNull() as? SubjectEntity
            selectedProvince = provinceAdapter.data.firstOrNull() as? ProvinceEntity

            // setSelected only stores the entity, so each adapter needs notifyDataSetChanged to
            // redraw the highlight.
            subjectAdapter.setSelected(selectedSubject)
            subjectAdapter.notifyDataSetChanged()

            provinceAdapter.setSelected(selectedProvince)
            provinceAdapter.notifyDataSetChanged()
        }

        // A null or blank title leaves the title text from the layout unchanged.
        builder.title?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(ViewIds.tvTitle).text = it
            }
        }

        val rvSubjectList = requireView().findViewById<RecyclerView>(ViewIds.rvSubjectList)
        rvSubjectList.layoutManager = GridLayoutManager(requireContext(), 3)

        subjectAdapter = CommonFilterAdapter(builder.subjectList.toMutableList(), selectedSubject)
        rvSubjectList.adapter = subjectAdapter

        // The position indexes the adapter's copy of builder.subjectList, so the cast matches what
        // was passed in.
        subjectAdapter.setOnItemClickListener { _, _, i ->
            selectedSubject = subjectAdapter.data[i] as SubjectEntity
            subjectAdapter.setSelected(selectedSubject)
            subjectAdapter.notifyDataSetChanged()
        }

        val rvAreaList = requireView().findViewById<RecyclerView>(ViewIds.rvAreaList)
        rvAreaList.layoutManager = GridLayoutManager(requireContext(), 3)

        provinceAdapter = CommonFilterAdapter(builder.provinceList.toMutableList(), selectedProvince)
        rvAreaList.adapter = provinceAdapter

        // Each province takes one of the three columns, whatever its view type.
        provinceAdapter.setGridSpanSizeLookup(SingleSpanLookup)

        provinceAdapter.setOnItemClickListener { _, _, i ->
            selectedProvince = provinceAdapter.data[i] as ProvinceEntity
            provinceAdapter.setSelected(selectedProvince)
            provinceAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_announcement_filter, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener lives only in this field and not in the arguments, so a fragment the system
     * recreates has none until this is called again.
     */
    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setSelectedSubject(selectedSubject: SubjectEntity?) {
        this.selectedSubject = selectedSubject
    }

    fun setSelectedProvince(selectedProvince: ProvinceEntity?) {
        this.selectedProvince = selectedProvince
    }

    fun getSelectedSubject() = selectedSubject

    fun getSelectedProvince() = selectedProvince

    fun getListener() = listener

    companion object Factory {

        private const val KEY_BUILDER = "keyBuilder"

        /**
         * Gives every cell a span of 1.
         */
        private object SingleSpanLookup : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return 1
            }
        }

        /**
         * The Builder goes into the arguments bundle, so its lists and selections survive fragment
         * recreation. isCancellable is applied to the dialog directly.
         */
        fun create(builder: Builder): AnnouncementSubjectProvinceFilterDialog {
            val dialog = AnnouncementSubjectProvinceFilterDialog()
            dialog.isCancelable = builder.isCancellable
            val bundle = Bundle()
            bundle.putSerializable(KEY_BUILDER, builder)
            dialog.arguments = bundle
            return dialog
        }
    }

    class Builder : Serializable {
        var title: String? = null
        var isCancellable: Boolean = true
        var provinceList: List<ProvinceEntity> = emptyList()
        var subjectList: List<SubjectEntity> = emptyList()
        var selectedProvinceEntity: ProvinceEntity? = null
        var selectedSubjectEntity: SubjectEntity? = null

        fun build(): AnnouncementSubjectProvinceFilterDialog {
            return create(this)
        }
    }

    interface OnConfirmListener {
        fun onConfirm(provinceEntity: ProvinceEntity, subjectEntity: SubjectEntity)
    }
}
