/*
 * Runs a form for entering or editing a delivery address: receiver name, phone, a region chosen in
 * a bottom-sheet picker, a detail line and a default flag. It shares AddressViewModel with its
 * activity. When addressLiveData holds an entity, the form is filled from it and saving sends an
 * updated copy; otherwise saving builds a new entity from the fields. A text watcher enables the
 * save button while all four fields hold text. Tapping save runs validateForm, which stops at the
 * first failing check with a toast, then submitAddress posts through MineRepository and navigates
 * up on success.
 */
package com.beltevan.phone.android.business.mine.address.edit

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import lib.kit.ui.toast.ToastUtils
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressViewModel
import com.beltevan.phone.android.text.DisplayUtils
import com.smarttop.library.widget.AddressSelector
import com.smarttop.library.widget.BottomDialog
import com.smarttop.library.widget.OnAddressSelectedListener
import kotlinx.android.synthetic.main.fragment_edit_address.*
import kotlinx.coroutines.launch
import com.smarttop.library.bean.City
import com.smarttop.library.bean.County
import com.smarttop.library.bean.Province
import com.smarttop.library.bean.Street

class EditAddressFragment : BaseFragment(), OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {

    private val viewModel: AddressViewModel by activityViewModels()
    private var pickerDialog: BottomDialog? = null

    /**
     * These stay null until the picker reports a choice, and onAddressSelected stores "" for any
     * missing level. So null means the picker was not used, which is when submitAddress falls back
     * to the loaded entity's value.
     */
    private var province: String? = null
    private var city: String? = null
    private var county: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_address, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the region field opens the picker, so its text is set only here through
        // onAddressSelected or from the loaded entity.
        etAddress.setOnClickListener { showAddressPicker() }

        ivIconDef.let {
            // The selected state is the default-address flag, read again in submitAddress.
            it.setOnClickListener { _ -> it.isSelected = !it.isSelected }
        }

        // One watcher is shared by all four fields. updateSaveButton tests untrimmed text, so a
        // field of only spaces still enables the button, while validateForm trims before checking.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateSaveButton()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        etName.addTextChangedListener(textWatcher)
        etPhone.addTextChangedListener(textWatcher)
        etAddress.addTextChangedListener(textWatcher)
        etAddressDetail.addTextChangedListener(textWatcher)

        tvSaveAddress.setOnClickListener {
            if (validateForm()) {
                submitAddress()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.setTitle("填写地址")
        // The observer is bound to the view lifecycle. A null value means a new address, and the
        // fields stay blank.
        viewModel.addressLiveData.observe(viewLifecycleOwner, Observer<AddressEntity> {
            if (null != it) {
                etName.setText(it.name)
                etPhone.setText(it.phone)
                // Only the display text is set here, and the province, city and county fields stay
                // null, which is why validateForm checks this text instead when editing.
                etAddress.text = it.addressToCounty
                etAddressDetail.setText(it.address)
                ivIconDef.isSelected = it.is_default
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onAddressSelected(province: Province?, city: City?, county: County?, street: Street?) {
        this.province = province?.name ?: ""
        this.city = city?.name ?: ""
        // the street is kept together with the county
        this.county = (county?.name ?: "") + (street?.name ?: "")
        // For example, picks "P", "C", "X" with street "S" give county "XS" and the field text
        // "PCXS".
        etAddress.text = this.province + this.city + this.county
        pickerDialog?.dismiss()
    }

    /**
     * Picker positions are not used; only the named selection matters.
     */
    override fun selectorAreaPosition(provincePosition: Int, cityPosition: Int, countyPosition: Int, streetPosition: Int) {
    }

    override fun dialogclose() {
        pickerDialog?.dismiss()
    }

    /**
     * A blank name gives the general "fill everything in" toast, and a non-blank one falls through
     * to the length check, so one call covers both rules.
     */
    private fun checkNameNotEmpty(): Boolean {
        return if (etName.text?.toString()?.trim()
                .orEmpty().isEmpty()
        ) {
            ToastUtils.show("请将收货信息填写完整后保存")
            false
        } else checkNameLength()
    }

    private fun checkNameLength(): Boolean {
        val nameLength =
            etName.text?.toString()?.trim().orEmpty().length
        // Length counts characters after trimming. The lower bound is already met by the emptiness
        // check, so in practice only names over 12 are rejected, e.g. 13 characters fails.
        return if (nameLength !in 1..12) {
            ToastUtils.show("收货人姓名长度需要在1-12个字之间")
            false
        } else true
    }

    private fun checkPhoneNotEmpty(): Boolean {
        return if (etPhone.text?.toString()?.trim()
                .orEmpty().isEmpty()
        ) {
            ToastUtils.show("请将收货信息填写完整后保存")
            false
        } else checkPhoneFormat()
    }

    private fun checkPhoneFormat(): Boolean {
        val phone = etPhone.text?.toString()?.trim().orEmpty()
        // The phone must be exactly 11 characters and begin with "1": "13800000000" passes, while
        // a 10-character value or one starting with "2" fails.
        return if (phone.length != 11 || !phone.startsWith("1")) {
            ToastUtils.show("请输入正确的手机号")
            false
        } else true
    }

    private fun updateSaveButton() {
        tvSaveAddress.isEnabled =
            !etName.text.isNullOrEmpty() &&
                    !etPhone.text.isNullOrEmpty() &&
                    !etAddress.text.isNullOrEmpty() &&
                    !etAddressDetail.text.isNullOrEmpty()
    }

    private fun isDetailFilled(): Boolean {
        return !etAddressDetail.text?.toString()?.trim().isNullOrEmpty()
    }

    private fun validateForm(): Boolean {
        if (!checkNameNotEmpty()) return false
        if (!checkPhoneNotEmpty()) return false

        // A new address needs every picker level to be non-empty. An edited one may never touch
        // the picker, so only the region field text is checked.
        if (null == viewModel.addressLiveData.value) {
            if (province.isNullOrEmpty()) {
                ToastUtils.show("请将收货信息填写完整后保存")
                return false
            }
            if (city.isNullOrEmpty()) {
                ToastUtils.show("请将收货信息填写完整后保存")
                return false
            }
            if (county.isNullOrEmpty()) {
                ToastUtils.show("请将收货信息填写完整后保存")
                return false
            }
        } else {
            if (etAddress.text.isNullOrEmpty()) {
                ToastUtils.show("请将收货信息填写完整后保存")
                return false
            }
        }

        // The detail line is trimmed before the check, so spaces alone count as empty.
        if (!isDetailFilled()) {
            ToastUtils.show("请将收货信息填写完整后保存")
            return false
        }

        return true
    }

    private fun showAddressPicker() {
        // Each tap builds a fresh dialog and overwrites pickerDialog, so dismiss calls reach the
        // latest one.
        val picker = BottomDialog(requireContext())
        pickerDialog = picker

        picker.window?.let {
            val layoutParams = it.attributes
            // The sheet height is fixed at 438 dp, converted to pixels.
            layoutParams.height = DisplayUtils.dp2px(438)
            it.attributes = layoutParams
        }
        picker.setTextSize(16f)
        picker.setIndicatorBackgroundColor(R.color.colorPrimary)
        picker.setTextSelectedColor(R.color.colorPrimary)
        picker.setTextUnSelectedColor(R.color.commonTextBlack)

        picker.setOnAddressSelectedListener(this)
        picker.setDialogDismisListener(this)
        picker.setSelectorAreaPositionListener(this)

        picker.show()
    }

    /**
     * The coroutine runs in the fragment's lifecycleScope, and the loading state spans the whole
     * request until the response returns.
     */
    private fun submitAddress() = lifecycleScope.launch {
        showLoading()

        // an address being edited keeps its own values where nothing new was entered
        val response = viewModel.addressLiveData.value?.let {
            // Editing and creating use the same addAddress call. The edit sends a copy of the
            // loaded entity, so its properties not listed here are kept unchanged.
            MineRepository.mineApi.addAddress(
                it.copy(
                    province = province ?: it.province,
                    city = city ?: it.city,
                    county = county ?: it.county,
                    address = etAddressDetail.text?.toString() ?: it.province,
                    name = etName?.text?.toString() ?: it.name,
                    phone = etPhone?.text?.toString() ?: it.phone,
                    is_default = ivIconDef.isSelected
                )
            )
        } ?: MineRepository.mineApi.addAddress(
            AddressEntity(
                province = province.orEmpty(),
                city = city.orEmpty(),
                county = county.orEmpty(),
                address = etAddressDetail.text?.toString().orEmpty(),
                name = etName?.text?.toString().orEmpty(),
                phone = etPhone?.text?.toString().orEmpty(),
                is_default = ivIconDef.isSelected
            )
        )

        hideLoading()

        // On failure nothing is shown here and the form stays open for another try.
        if (response.isSuccess) {
            ToastUtils.show("地址保存成功")
            findNavController().navigateUp()
        }
    }
}
