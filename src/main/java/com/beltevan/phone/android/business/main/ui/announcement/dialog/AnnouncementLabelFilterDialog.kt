/*
 * Shows a full-screen, transparent, undimmed dialog that lets the user pick either one label from
 * a list or a start/end date range, depending on the mode set in a serializable Builder. The
 * Builder travels in the fragment arguments and is read back in onViewCreated, which picks one of
 * two setup paths. In date mode, selectedType records whether the shared DatePicker is editing the
 * start or the end field; picker changes are written to startDate or endDate, which submit checks
 * before reporting. Choices go out through the optional listener, and every dismissal ends with
 * listener.onDismiss.
 */
package com.beltevan.phone.android.business.main.ui.announcement.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.Entity
import com.beltevan.phone.android.business.main.ui.announcement.DateFilterEntity
import com.beltevan.phone.android.business.main.ui.announcement.isBefore
import com.ycuwq.datepicker.date.DatePicker
import lib.kit.ui.toast.ToastUtils
import java.io.Serializable
import java.security.InvalidParameterException
import kotlin.properties.Delegates

class AnnouncementLabelFilterDialog : DialogFragment() {
    /**
     * Null means no date is set. It is written only through updateStartDate, and endDate only
     * through updateEndDate, so the matching TextView always shows the value or its placeholder.
     */
    private var startDate: DateFilterEntity? = null
    private var endDate: DateFilterEntity? = null

    // Setting the current selection also refreshes the selected state of the start/end views
    private var selectedType: String = "selectedStart"
        set(value) {
            field = value
            // The setter touches views through requireView, so selectedType may only be assigned
            // once the view exists. The property's initial value does not run this setter.
            updateSelectionState(value)
        }
    /**
     * Set by the caller after building the dialog. It is not stored in the arguments, and every
     * call uses ?., so a null listener just drops results.
     */
    var listener: Listener? = null

    companion object {
        /**
         * The Builder is stored under "keyBuilder" and cast back in onViewCreated. The dialog must
         * be created here for that cast to succeed.
         */
        fun newInstance(builder: Builder): AnnouncementLabelFilterDialog {
            return AnnouncementLabelFilterDialog().apply {
                isCancelable = builder.isCancellable
                arguments = Bundle().apply {
                    putSerializable("keyBuilder", builder)
                }
            }
        }
    }

    /**
     * Only label mode assigns this adapter. Reading it before setupLabelViews throws
     * IllegalStateException.
     */
    private var labelFilterAdapter: LabelFilterAdapter by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root's layout_ attributes are ignored and the
        // full-screen style sets the size.
        return inflater.inflate(R.layout.dialog_announcement_label_filler, null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Display-cutout mode exists only from API 28. On older devices only the
            // transparent-window step below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val attributes = it.attributes
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                it.attributes = attributes
                it.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
        setTransparentWindow()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the arguments are missing or hold no Builder.
        val builder = arguments?.get("keyBuilder") as Builder
        setupViews(builder)
    }

    private fun setupViews(builder: Builder) {
        when (builder.type) {
            "selectedLabel" -> {
                setupLabelViews(builder)
            }
            "selectedDate" -> {
                setupDateViews(builder)
            }
            else -> throw InvalidParameterException("un support parameter")
        }

        requireView().findViewById<View>(R.id.imgTopBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<View>(R.id.imgRefresh).setOnClickListener {
            dismiss()
        }
    }

    private fun setupLabelViews(builder: Builder) {
        requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.selectDateGroup).visibility = View.GONE
        // Copies the label list into a mutable list and passes the preselected entity so the
        // adapter can mark it.
        labelFilterAdapter = LabelFilterAdapter(builder.labelList.toMutableList(), builder.selectedEntity)
        // A tap marks the item, redraws, reports it and dismisses. The listener therefore gets
        // onLabelSelected before onDismiss.
        labelFilterAdapter.setOnItemClickListener { _, _, position ->
            val selectedEntity = labelFilterAdapter.getItem(position)
            labelFilterAdapter.setSelected(selectedEntity)
            labelFilterAdapter.notifyDataSetChanged()
            listener?.onLabelSelected(selectedEntity)
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = labelFilterAdapter
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(requireContext())

    }

    private fun setupDateViews(builder: Builder) {
        // Tapping a field copies the picker's current date into it and points later picker changes
        // at that field.
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            val pickerDate = buildPickedDate()
            selectedType = "selectedStart"
            updateStartDate(pickerDate)
        }
        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            val pickerDate = buildPickedDate()
            selectedType = "selectedEnd"
            updateEndDate(pickerDate)
        }
        updateStartDate(builder.startDate)
        updateEndDate(builder.endDate)

        // If there is no start, the start is focused and filled from the picker's current date. If
        // there is a start but no end, the end is focused and the picker stays where it is. If
        // both exist, the start is focused and the picker is moved to the start date. This all
        // runs before the picker listener is attached below.
        if (builder.startDate == null) {
            selectedType = "selectedStart"
            updateStartDate(buildPickedDate())
        } else if (builder.endDate == null) {
            selectedType = "selectedEnd"
        } else {
            selectedType = "selectedStart"
            requireView().findViewById<DatePicker>(R.id.datePicker).setDate(
                builder.startDate!!.year,
                builder.startDate!!.month,
                builder.startDate!!.day
            )
        }

        // Equal dates pass, because only an end strictly before the start is rejected. For
        // example, start day 10 and end day 9 of the same month shows a toast and keeps the dialog
        // open. Both null reports a cleared range. Exactly one null shows a toast naming the
        // missing side.
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            when {
                startDate != null && endDate != null -> {
                    if (!endDate!!.isBefore(startDate!!)) {
                        listener?.onDateRangeSelected(startDate, endDate)
                        dismiss()
                    } else {
                        ToastUtils.show("结束时间早于开始时间")
                    }
                }
                startDate == null && endDate == null -> {
                    listener?.onDateRangeSelected(startDate, endDate)
                    dismiss()
                }
                startDate == null -> {
                    ToastUtils.show("开始时间不能为空")
                }
                else -> {
                    ToastUtils.show("结束时间不能为空")
                }
            }
        }

        // Each scroll of the picker overwrites whichever field selectedType names, so the field
        // updates live as the user scrolls.
        requireView().findViewById<DatePicker>(R.id.datePicker).setOnDateSelectedListener { _, _, _ ->
            val pickedDate = buildPickedDate()
            when (selectedType) {
                "selectedStart" -> {
                    updateStartDate(pickedDate)
                }
                "selectedEnd" -> {
                    updateEndDate(pickedDate)
                }
            }
        }
        // Clears both fields to their placeholders and refocuses the start. The picker keeps its
        // current position.
        requireView().findViewById<TextView>(R.id.tvReset).setOnClickListener {
            updateStartDate(null)
            updateEndDate(null)
            selectedType = "selectedStart"
        }
    }

    /**
     * Builds a new entity from the picker's year, month and day on each call, so callers get a
     * snapshot of the current position.
     */
    private fun buildPickedDate(): DateFilterEntity {
        return DateFilterEntity(
            requireView().findViewById<DatePicker>(R.id.datePicker).year,
            requireView().findViewById<DatePicker>(R.id.datePicker).month,
            requireView().findViewById<DatePicker>(R.id.datePicker).day
        )
    }

    private fun updateEndDate(end: DateFilterEntity?): Boolean {
        endDate = end
        requireView().findViewById<TextView>(R.id.tvEndTime).text = endDate?.getFormatString()?:"结束时间"
        return end != null
    }

    private fun updateStartDate(start: DateFilterEntity?) {
        requireView().findViewById<TextView>(R.id.tvStartTime).text = start?.getFormatString()?:"开始时间"
        startDate = start
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, including after a label or range has been reported and after
        // the back or refresh button.
        listener?.onDismiss()
    }

    /**
     * Clears the window background and sets dim to 0, so only the inflated layout is visible over
     * the screen behind.
     */
    private fun setTransparentWindow() {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val windowParams = attributes
            windowParams.dimAmount = 0.0f
            attributes = windowParams
        }
    }

    /**
     * Any value other than the three listed leaves both selected states as they were.
     */
    private fun updateSelectionState(value: String) {
        when (value) {
            "selectedStart" -> {
                requireView().findViewById<TextView>(R.id.tvStartTime).isSelected = true
                requireView().findViewById<TextView>(R.id.tvEndTime).isSelected = false
            }
            "selectedEnd" -> {
                requireView().findViewById<TextView>(R.id.tvStartTime).isSelected = false
                requireView().findViewById<TextView>(R.id.tvEndTime).isSelected = true
            }
            "selectedFinsied" -> {
                requireView().findViewById<TextView>(R.id.tvStartTime).isSelected = false
                requireView().findViewById<TextView>(R.id.tvEndTime).isSelected = false
            }
        }
    }


    interface Listener {
        /**
         * Default empty bodies mean an implementer only has to provide onDismiss.
         */
        fun onLabelSelected(baseFilterEntity: Entity) {}
        fun onDateRangeSelected(start: DateFilterEntity?, end: DateFilterEntity?) {}
        fun onDismiss()
    }

    /**
     * Put into a Bundle with putSerializable. Its Entity and DateFilterEntity fields must also be
     * Serializable when the arguments are saved.
     */
    class Builder : Serializable {
        var startDate: DateFilterEntity? = null
        var endDate: DateFilterEntity? = null
        /**
         * The setter accepts only "selectedDate" or "selectedLabel" and throws on anything else.
         * This keeps the else branch in setupViews from being reached through a Builder.
         */
        var type: String = "selectedLabel"
            set(value) {
                if (value != "selectedDate" &&
                    value != "selectedLabel"
                ) {
                    throw InvalidParameterException("un support parameter")
                }
                field = value
            }

        var labelList: List<Entity> = emptyList()
        var selectedEntity: Entity? = null
        var title: String? = null
        var isCancellable: Boolean = true

        /**
         * Returns a dialog that has not been shown yet. The caller still sets the listener and
         * shows it.
         */
        fun build(): AnnouncementLabelFilterDialog {
            return newInstance(this)
        }
    }

}
