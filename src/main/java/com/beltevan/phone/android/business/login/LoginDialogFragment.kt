/*
 * Bottom-sheet login form that signs in with a phone number and an SMS code, with an agreement
 * checkbox that gates both action buttons. Text watchers and checkbox clicks re-run
 * updateGetSmsButton and updateLoginButton, which set the two buttons' enabled state from the
 * current field and checkbox values. The get-code click runs getSmsCode, then getSms, and on a
 * successful response startCount. startCount stores the countdown coroutine in countDownJob, which
 * the get-code gate reads. Each network call is wrapped in showLoading and hideLoading, and every
 * view lookup needs the view created, so wiring happens in onViewCreated.
 */
package com.beltevan.phone.android.business.login

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.daodan.daodanapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.application.base.AppConfig
import com.beltevan.phone.android.base.LoadingDialogFragment
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.extension.view.click.setOnSingleClickListener
import com.beltevan.phone.android.utils.KeyboardUtils
import com.beltevan.phone.android.view.ClearEditText
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class LoginDialogFragment : BottomSheetDialogFragment() {

    /**
     * Replaced in onCreate by the "materialList" argument when it is present and is an ArrayList;
     * otherwise it stays an empty list.
     */
    private var materialList = ArrayList<String>()

    /**
     * While this job is active, updateGetSmsButton keeps the get-code button disabled.
     */
    private var countDownJob: Job? = null

    /**
     * Assigned in onStart only when the bottom sheet container is found; otherwise it stays null.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    private var loadingDialog: LoadingDialogFragment? = null

    /**
     * The spinner is shown on the parent fragment manager. Any earlier instance is dismissed
     * first, so a second call replaces the spinner instead of stacking two.
     */
    private fun showLoading() {
        val fm = parentFragmentManager

        loadingDialog?.dismiss()

        loadingDialog = LoadingDialogFragment.create().apply {
            show(fm, null)
        }
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Conditions are checked in order and the first failing one disables the button. The try
     * exists because this also runs from the countdown's completion callback, when requireView can
     * throw if the view is already gone.
     */
    private fun updateGetSmsButton() {
        try {
            requireView().findViewById<TextView>(ViewIds.tvGetSmsCode).isEnabled = when {
                countDownJob?.isActive == true -> false
                requireView().findViewById<ClearEditText>(ViewIds.etPhoneNum).text.isNullOrEmpty() -> false
                !requireView().findViewById<ImageView>(ViewIds.ivCheckAgree).isSelected -> false
                else -> true
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Unlike the get-code gate, this one needs both fields filled and does not look at the
     * countdown.
     */
    private fun updateLoginButton() {
        requireView().findViewById<TextView>(ViewIds.tvLogin).isEnabled = when {
            requireView().findViewById<ClearEditText>(ViewIds.etSmsOrPassword).text.isNullOrEmpty() -> false
            requireView().findViewById<ClearEditText>(ViewIds.etPhoneNum).text.isNullOrEmpty() -> false
            !requireView().findViewById<ImageView>(ViewIds.ivCheckAgree).isSelected -> false
            else -> true
        }
    }

    /**
     * A phone number that is blank after trimming shows a toast and returns before the spinner
     * appears. The spinner is hidden on success and on failure, and a failure is only logged.
     */
    private fun getSmsCode() {
        lifecycleScope.launch {
            val phoneNumber = requireView().findViewById<ClearEditText>(ViewIds.etPhoneNum).text?.toString()?.trim()

            if (phoneNumber.isNullOrEmpty()) {
                ToastUtils.show("请输入手机号")
                return@launch
            }
            showLoading()

            try {
                getSms(phoneNumber)
                hideLoading()
            } catch (t: Throwable) {
                Logger.error("getSmsCode fail t:" + t.message)
                hideLoading()
            }
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(ViewIds.tvUserAgreement).setOnClickListener {
            JumpManager.jump(requireContext(), "https://service.example/api/school/core/html?key=app:use_agreement")
        }

        requireView().findViewById<TextView>(ViewIds.tvPrivacyPolicy).setOnClickListener {
            JumpManager.jump(requireContext(), "https://service.example/api/school/core/html?key=app:privacy_policy")
        }

        requireView().findViewById<ClearEditText>(ViewIds.etPhoneNum).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Both gates depend on the phone field, so both are refreshed on every phone edit.
                override fun afterTextChanged(s: Editable?) {
                    updateGetSmsButton()
                    updateLoginButton()
                }
            })
        }

        requireView().findViewById<ClearEditText>(ViewIds.etSmsOrPassword).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The code field only matters to the login gate.
                override fun afterTextChanged(s: Editable?) {
                    updateLoginButton()
                }
            })
        }

        requireView().findViewById<TextView>(ViewIds.tvLogin).let {
            it.setOnSingleClickListener {
                // The keyboard is hidden before login starts, so it is already closed when the
                // loading spinner appears.
                KeyboardUtils.hideKeyboard(it)
                login()
            }
        }

        requireView().findViewById<TextView>(ViewIds.tvGetSmsCode).apply {
            // The button starts disabled because the phone field is empty. The checkbox starts
            // selected, so typing any phone number is enough to enable it.
            isEnabled = false
            setOnSingleClickListener { getSmsCode() }
        }

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(ViewIds.ivCheckAgree).apply {
            // For example, unchecking the box with both fields filled disables both buttons until
            // it is checked again.
            isSelected = true
            setOnClickListener {
                isSelected = !isSelected
                updateGetSmsButton()
                updateLoginButton()
            }
        }
    }

    /**
     * The code is trimmed but the phone number is sent untrimmed. An empty code returns silently,
     * without a toast or a spinner.
     */
    private fun login() {
        lifecycleScope.launch {
            val code = requireView().findViewById<ClearEditText>(ViewIds.etSmsOrPassword).text?.toString()?.trim()

            if (code.isNullOrEmpty()) {
                return@launch
            }

            val phoneNumber = requireView().findViewById<ClearEditText>(ViewIds.etPhoneNum).text?.toString() ?: return@launch

            showLoading()

            try {
                val resp = LoginRepository.api.loginBySms(loginBySmsPara = LoginBySmsPara(
                    mobile = phoneNumber,
                    sms_code = code
                ))

                val data = resp.dataSafe

                // The spinner is hidden before branching, so it is gone whether the code navigates
                // away or shows the failure toast.
                hideLoading()

                // Non-null data means success: the response is saved, the main screen opens, and
                // the sheet closes.
                if (data != null) {
                    LoginManager.saveLoginResponse(data)
                    MainNavigator.navigate(requireActivity())
                    dismiss()
                }else {
                    ToastUtils.show("登录失败")
                }
            } catch (t: Exception) {
                Logger.error("login fai")
                hideLoading()
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // The bottom sheet container is looked up through the dialog's delegate. It is null when
        // the dialog is not a BottomSheetDialog, and then the styling below is skipped.
        val bottomSheet = (dialog as? BottomSheetDialog)?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet)
            // A transparent container background lets the inflated layout's own background show
            // through.
            bottomSheet.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Starting expanded shows the whole form instead of a partly collapsed sheet.
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Resize mode shrinks the window when the keyboard opens, keeping the input fields above
        // the keyboard.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_login, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * Any exception from sendSms propagates to getSmsCode's catch. The countdown starts only on a
     * successful response, but focus and the keyboard move to the code field in either case.
     */
    private suspend fun getSms(phoneNumber: String) {
        val resp = LoginRepository.api.sendSms(getSmsPara = GetSmsPara(phone = phoneNumber))

        if (resp.isSuccess()) {
            startCount()
        }

        // In debug builds, the code returned in the response is shown in a long toast so it can be
        // entered directly.
        if (AppConfig.isDebug()) {
            val smsCode = resp.data?.sms_code
            if (smsCode != null) {
                ToastUtils.showWithDuration("验证码：" + smsCode, Toast.LENGTH_LONG)
            }
        }

        // 获取焦点
        requireView().findViewById<ClearEditText>(ViewIds.etSmsOrPassword).requestFocus()
        // 打开键盘
        KeyboardUtils.showKeyboard(requireView().findViewById<ClearEditText>(ViewIds.etSmsOrPassword))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cast that does not produce an ArrayList leaves materialList unchanged.
        arguments?.getSerializable("materialList")?.apply {
            (this as? ArrayList<String>)?.run { materialList = this }
        }
    }

    /**
     * A cold flow, so each collect starts a fresh run: it waits one second before each value and
     * emits 59, 58 and so on down to 0, which is 60 values over about 60 seconds, and then
     * completes.
     */
    val countDownFlow: Flow<Int> = flow {
        var remaining = 59
        while (remaining >= 0) {
            delay(1000)
            emit(remaining)
            remaining--
        }
    }

    /**
     * 获取验证码后开始倒计时1分钟
     */
    fun startCount() {
        // The button is disabled before the job exists; after that, the job being active keeps the
        // gate closed.
        requireView().findViewById<TextView>(ViewIds.tvGetSmsCode).apply {
            isEnabled = false
        }

        countDownJob = lifecycleScope.launch {
            countDownFlow.collect {
                // For example, the value 59 gives the retry label with "(59)" appended, while 0
                // shows the plain retry label.
                requireView().findViewById<TextView>(ViewIds.tvGetSmsCode).apply {
                    if (it == 0) {
                        text = "重新获取"
                    }else {
                        text = "重新获取(" + it + ")"
                    }

                }
            }
        }

        // Runs when the flow finishes or the job is cancelled along with the lifecycle. By then
        // the job is no longer active, so the button re-enables if the phone field is filled and
        // the box is checked.
        countDownJob?.invokeOnCompletion {
            updateGetSmsButton()
        }
    }
}
