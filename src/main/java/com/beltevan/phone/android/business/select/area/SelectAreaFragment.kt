/*
 * Shows the province step of a selection flow that shares SelectProvinceSubjectViewModel with its
 * activity and the target step. The view model's provinces are split into hot and other provinces
 * and shown under two titles in a three-column grid. Tapping a province stores it in the view
 * model and navigates to the target step. The selected province drives the highlight, and
 * getCanSkip drives the skip button. Views are set up in onViewCreated before the observers are
 * attached in onActivityCreated, so the adapter is already on the list when the first data
 * arrives.
 */
package com.beltevan.phone.android.business.select.area

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.select.SelectProvinceSubjectViewModel
import com.beltevan.phone.android.utils.TextHighlighter
import kotlinx.android.synthetic.main.fragment_select_area.*

class SelectAreaFragment : BaseFragment() {

    // Scoped to the activity, so a province chosen here is the one the target step reads from
    // getSelectedProvince.
    private val viewModel: SelectProvinceSubjectViewModel by activityViewModels()

    private val sections = mutableListOf<AreaSection>()

    // Built once per fragment instance and reused if the view is created again.
    private val areaAdapter: AreaAdapter by lazy {
        AreaAdapter(mutableListOf())
    }

    private fun setupList() {
        areaAdapter.addData(sections)
        with(rvList) {
            layoutManager = GridLayoutManager(requireContext(), 3)
        }
        with(rvList) {
            addItemDecoration(AreaSpacingDecoration(3))
        }
        with(rvList) {
            adapter = areaAdapter
        }
        // The position counts title rows too: with two hot provinces, 0 is a title, 1 and 2 are
        // provinces, and 3 is the next title. Tapping a title does nothing.
        areaAdapter.setOnItemClickListener { _, _, position ->
            when (val data = areaAdapter.data[position]) {
                is AreaEntity -> {
                    viewModel.selectProvince(data.provinceEntity)
                    openTarget()
                }
                is AreaTitle -> {
                }
            }
        }
    }

    private fun openTarget() {
        findNavController().navigate(R.id.action_selectAreaFragment_to_selectTargetFragment)
    }

    private fun setupTitle() {
        val title = TextHighlighter.highlight(
            requireContext(),
            requireContext().getString(R.string.select_area_title),
            R.color.colorPrimary,
            "1"
        )
        tvPageTitle.text = title
        tvSkip.setOnClickListener {
            // Skipping closes the whole flow; finish() saves whatever was chosen so far, or the
            // defaults.
            requireActivity().finish()
            viewModel.setSkip(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.getProvinces().observe(viewLifecycleOwner, Observer { provinces ->
            provinces?.let {
                // Each half keeps the input order. For [A hot, B, C hot] the result is ([A, C],
                // [B]), giving the rows title, A, C, title, B.
                val partitioned = provinces.partition { province -> province.isHotProvince }
                val areaSections = mutableListOf<AreaSection>()
                // We put hot areas before normal areas.
                areaSections.add(AreaTitle("热门地区"))
                areaSections.addAll(partitioned.first.map { province -> AreaEntity(province) })
                areaSections.add(AreaTitle("全部地区"))
                areaSections.addAll(partitioned.second.map { province -> AreaEntity(province) })
                // setList means each emission replaces the list instead of appending
                // duplicates.
                areaAdapter.setList(areaSections)
            }
        })

        // A null province clears the highlight.
        viewModel.getSelectedProvince().observe(viewLifecycleOwner, Observer { province ->
            areaAdapter.setSelectedId(province?.id)
        })

        viewModel.getCanSkip().observe(viewLifecycleOwner, Observer { canSkip ->
            val visibility = when (canSkip) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
            tvSkip.visibility = visibility
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
