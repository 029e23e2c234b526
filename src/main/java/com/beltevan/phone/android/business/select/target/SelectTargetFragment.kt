/*
 * Shows the target step of the selection flow: a vertical list of SubjectEntity items from the
 * shared view model, with the chosen province's name on tvSelectArea. Tapping a subject stores it,
 * calls saveSelectionToUser and closes the activity. Tapping tvSelectArea navigates to the area
 * step, and skip closes the activity and sets the skip flag. Observers attached in
 * onActivityCreated keep the highlight, the province name, the skip button and the list in step
 * with the view model.
 */
package com.beltevan.phone.android.business.select.target

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.select.SelectProvinceSubjectViewModel
import kotlinx.android.synthetic.main.fragment_select_target.*

class SelectTargetFragment : BaseFragment() {

    // Scoped to the activity, so it is the same instance the area step writes the province into.
    private val viewModel: SelectProvinceSubjectViewModel by activityViewModels()

    private val targetAdapter: TargetAdapter by lazy {
        TargetAdapter(mutableListOf())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_target, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The position indexes the subject list most recently passed to setList.
        targetAdapter.setOnItemClickListener { _, _, position ->
            val subject = targetAdapter.data[position]
            viewModel.selectSubject(subject)
            // Runs after selectSubject so that the save sees the subject just tapped.
            viewModel.saveSelectionToUser()
            requireActivity().finish()
        }
        rvList.adapter = targetAdapter
        rvList.layoutManager = LinearLayoutManager(requireContext())
        tvSelectArea.setOnClickListener {
            openArea()
        }
        tvSkip.setOnClickListener {
            requireActivity().finish()
            viewModel.setSkip(true)
        }
    }

    private fun openArea() {
        findNavController().navigate(R.id.action_selectTargetFragment_to_selectAreaFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both false and null hide the button while keeping its layout space.
        viewModel.getCanSkip().observe(viewLifecycleOwner, Observer { canSkip ->
            val visibility = when (canSkip) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
            tvSkip.visibility = visibility
        })

        viewModel.getSelectedSubject().observe(viewLifecycleOwner, Observer { subject ->
            targetAdapter.setSelectedValue(subject!!.value)
        })

        viewModel.getSelectedProvince().observe(viewLifecycleOwner, Observer { province ->
            province?.let {
                tvSelectArea.text = it.name
            }
        })

        // setList replaces the rows on each emission instead of appending.
        viewModel.getSubjects().observe(viewLifecycleOwner, Observer { subjects ->
            targetAdapter.setList(subjects)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
