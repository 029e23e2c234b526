/*
 * Shows a bottom sheet with a date picker and hands the picked date to a listener as a
 * "year-month-day" string. Callers fill a Builder and call build, which goes through create.
 * create copies the cancel flag into the fragment and stores the whole Builder in the arguments
 * under "keyBuilder". onViewCreated reads it back to set the title and wire the close and confirm
 * buttons, and onStart fully expands the sheet and clears its background. The listener is a plain
 * field that the caller sets on the instance.
 */
package com.beltevan.phone.android.business.mine.info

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
import com.daodan.daodanapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beltevan.phone.android.ViewIds
import com.ycuwq.datepicker.date.DatePicker
import java.io.Serializable

class DateSelecteDialog: BottomSheetDialogFragment() {
    /**
     * Not kept in the arguments. While it is null, confirming only dismisses the sheet.
     */
    var listener: DateSelectedListener? = null
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Serializable so that create can put the whole builder into the fragment's argument Bundle.
     */
    class Builder: Serializable {
        var isCancellable = true // 是否可以手滑取消
        var selectedStrs: List<String>? = null
        var title: String? = null

        fun build(): DateSelecteDialog {
            return DateSelecteDialog.create(this)
        }
    }

    private fun bindViews(builder: Builder, view: View) {
        val title = view.findViewById<TextView>(ViewIds.tvTitle)
        title.text = builder.title
        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        // The picker values are read when confirm is tapped, before dismissing. They are joined
        // without zero-padding, so single-digit months or days appear as one digit.
        view.findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            val month = view.findViewById<DatePicker>(ViewIds.datePickerView).month
            val year = view.findViewById<DatePicker>(ViewIds.datePickerView).year
            val day = view.findViewById<DatePicker>(ViewIds.datePickerView).day
            dismiss()
            listener?.onDateSelected("$year-$month-$day")
        }
    }

    override fun onStart() {
        super.onStart()
        // Finds the sheet container through the dialog's delegate; it is null when the dialog is
        // not a BottomSheetDialog.
        val bottomSheet = (dialog as? BottomSheetDialog)?.let {
            it.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        }

        bottomSheet?.let {
            behavior = BottomSheetBehavior.from(it)
            // Clears the container's own background so only the inflated layout's background
            // shows.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Opens fully expanded so the whole picker is visible without dragging.
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-Builder argument leaves the views unbound.
        arguments?.get("keyBuilder")?.let {
            (it as? Builder)?.let { builder ->
                bindViews(builder, view)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_date_seleted_bottom_sheet, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DateSelectedListener {
        fun onDateSelected(date: String)
    }

    companion object {
        /**
         * 创建一个新的实例
         */
        fun create(builder: Builder): DateSelecteDialog {
            val dialog = DateSelecteDialog()
            // DialogFragment.isCancelable controls whether back or an outside tap dismisses the
            // sheet; it is set here before the dialog is shown.
            dialog.isCancelable = builder.isCancellable

            val bundle = Bundle()
            // Stored in the arguments, which the fragment keeps when it is recreated.
            bundle.putSerializable("keyBuilder", builder)
            dialog.arguments = bundle

            return dialog
        }
    }
}
