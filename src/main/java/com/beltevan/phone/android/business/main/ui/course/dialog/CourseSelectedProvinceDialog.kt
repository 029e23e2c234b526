/*
 * Full-screen dialog that lets the user pick a province from a three-column grid or clear the
 * choice. Callers fill a serializable Builder and call build(), which stores it in the arguments.
 * onViewCreated reads it back to set the title, cancelability, provinces, preselected province and
 * listener. Either choice dismisses the dialog and then reports a province or null to the
 * listener.
 */
package com.beltevan.phone.android.business.main.ui.course.dialog

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.select.ProvinceEntity
import java.io.Serializable

class CourseSelectedProvinceDialog : DialogFragment() {

    var onSelectedListener: OnProvinceSelectedListener? = null
        private set

    /**
     * Created on first access, which happens in onViewCreated after selectedProvince is assigned,
     * so the highlight uses the builder's preselected id; touching it earlier would fix the
     * highlight to null.
     */
    private val areaAdapter: AreaAdapter by lazy {
        AreaAdapter(arrayListOf(), selectedProvince?.id)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val layoutParams = window.attributes
                layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = layoutParams
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    var selectedProvince: ProvinceEntity? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a builder in the arguments the method returns before wiring the list, title or
        // listener.
        val builder = arguments?.get("keyBuilder") as? Builder ?: return
        selectedProvince = builder.selectedProvinceEntity
        isCancelable = builder.isCancellable
        val tvTitle = requireView().findViewById<TextView>(ViewIds.tvPageTitle)
        tvTitle.text = builder.title
        requireView().findViewById<TextView>(ViewIds.tvClearSelection).setOnClickListener {
            dismiss()
            onSelectedListener?.onProvinceSelected(null)
        }
        areaAdapter.addData(builder.provinceList)
        requireView().findViewById<RecyclerView>(ViewIds.rvList).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = areaAdapter
        }
        areaAdapter.setOnItemClickListener { adapter, view, position ->
            val areaEntity = areaAdapter.data[position]
            dismiss()
            onSelectedListener?.onProvinceSelected(areaEntity)
        }
        // The listener is set only here from the builder, since its setter is private; a builder
        // restored from serialized arguments has lost its @Transient listener, leaving selections
        // unreported.
        builder.onSelectedListener?.let { onSelectedListener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_select_area, container, false)

    companion object Factory {

        fun newInstance(builder: Builder): CourseSelectedProvinceDialog =
            CourseSelectedProvinceDialog().apply {
                // isCancelable is set here and again from the builder in onViewCreated.
                isCancelable = builder.isCancellable
                val bundle = Bundle()
                bundle.putSerializable("keyBuilder", builder)
                arguments = bundle
            }

    }

    interface OnProvinceSelectedListener {
        fun onProvinceSelected(province: ProvinceEntity?)
    }

    class Builder : Serializable {

        fun build(): CourseSelectedProvinceDialog = newInstance(this)

        var title: String? = null

        var isCancellable: Boolean = true

        var provinceList: List<ProvinceEntity> = emptyList()

        @Transient
        var onSelectedListener: OnProvinceSelectedListener? = null

        var selectedProvinceEntity: ProvinceEntity? = null

    }

}
