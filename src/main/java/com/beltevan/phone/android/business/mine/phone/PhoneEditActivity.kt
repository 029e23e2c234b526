/*
 * Lets the user change their bound phone number. On start it fills the old-number field from the
 * current user. The get-code button is enabled only while both number fields are non-empty and no
 * countdown is running. Requesting a code sends it to the new number and, on success, starts a
 * 60-second countdown held in countDownJob. When that job ends, it re-runs the button check.
 * Saving validates the three fields in order, submits the new number with its code, stores the
 * returned user and closes the screen.
 */
package com.beltevan.phone.android.business.mine.phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.base.AppConfig
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.login.ChangePhonePara
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.GetSmsResponse
import com.beltevan.phone.android.business.login.LoginRepository
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.extension.view.click.setOnSingleClickListener
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.KeyboardUtils
import com.beltevan.phone.android.view.ClearEditText
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * description :编辑手机号码
 *
 */
@Route(path = "/mine/phoneEdit")
class PhoneEditActivity : BaseActivity() {
    /**
     * Handle to the running countdown. While it is active, refreshGetSmsButton keeps the get-code
     * button disabled, whatever is in the inputs.
     */
    private var countDownJob: Job? = null

    /**
     * Cold flow, so each collection starts over at 59. Every value waits one second before it is
     * emitted: 59 arrives after 1 s and 0 after 60 s, which is 60 values in all.
     */
    val countDownFlow: Flow<Int> = flow {
        for (i in 59 downTo 0) {
            delay(1000)
            emit(i)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        //监听手机号输入框变化
        findViewById<ClearEditText>(R.id.etOldPhoneInput).let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit re-evaluates the get-code button, so clearing either field
                    // disables it again.
                    refreshGetSmsButton()
                }
            })
        }
        findViewById<ClearEditText>(R.id.etNewPhoneInput).let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    refreshGetSmsButton()
                }

            })
        }

        findViewById<TextView>(R.id.tvSave).let {
            it.setOnSingleClickListener {
                KeyboardUtils.hideKeyboard(it)
                submitPhoneChange()
            }
        }
        findViewById<TextView>(R.id.tvGetSmsCode).let {
            // Starts disabled. The setText further down fires the old-number watcher, but the
            // button stays off until the new number is also typed.
            it.isEnabled = false
            it.setOnSingleClickListener {
                requestSmsCode()
            }
        }
        // The let runs even when there is no user or phone; the isNullOrEmpty check is what leaves
        // the field blank in that case.
        UserManager.getMeEntity()?.phone.let {
            if (!it.isNullOrEmpty()) {
                findViewById<ClearEditText>(R.id.etOldPhoneInput).setText(it)
            }
        }
    }

    /**
     * An exception is logged and treated the same as a null result. Then the loading indicator is
     * hidden, no toast is shown and the screen stays open, so the user can retry.
     */
    private fun changePhone(changePhonePara: ChangePhonePara) {
        lifecycleScope.launch {
            showLoading()
            val userEntity = try {
                LoginRepository.api.changePhone(changePhonePara).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            userEntity?.let {
                ToastUtils.show("手机号修改成功")
                // The returned user is stored as JSON, replacing the saved current user, before
                // the screen closes.
                UserManager.saveMe(GsonHelper.toJson(it))
                finish()
            }
        }
    }

    private fun refreshGetSmsButton() {
        findViewById<TextView>(R.id.tvGetSmsCode).let {
            // For example, with both fields filled but a countdown at 30, isActive is true, so the
            // button stays disabled. Once the job finishes, isActive is false and the inputs alone
            // decide.
            it.isEnabled = countDownJob?.isActive != true
                && !findViewById<ClearEditText>(R.id.etOldPhoneInput).text.isNullOrEmpty()
                    && !findViewById<ClearEditText>(R.id.etNewPhoneInput).text.isNullOrEmpty()
        }
    }

    /**
     * Only the new number is read here; a blank value, after trimming, returns before any loading
     * is shown. Any throwable from sending is logged, and loading is hidden on both paths.
     */
    private fun requestSmsCode() {
        lifecycleScope.launch {
            val newPhone = findViewById<ClearEditText>(R.id.etNewPhoneInput).text?.toString()?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: return@launch
            showLoading()

            try {
                sendSmsCode(newPhone)
                hideLoading()
            } catch (t: Throwable) {
                Logger.error("getSmsCode fail t:${t.message}")
                hideLoading()
            }
        }
    }

    /**
     * Fields are checked in the order old number, new number, code, and only the first empty one
     * is reported. The old number is only checked for emptiness; just the code and the new number
     * are passed on.
     */
    private fun submitPhoneChange() {
        val oldPhone = findViewById<ClearEditText>(R.id.etOldPhoneInput).text?.toString()?.trim()
            ?.takeIf { it.isNotEmpty() }
        if (oldPhone == null) {
            ToastUtils.show("原手机号为空")
            return
        }
        val newPhone = findViewById<ClearEditText>(R.id.etNewPhoneInput).text?.toString()?.trim()
            ?.takeIf { it.isNotEmpty() }
        if (newPhone == null) {
            ToastUtils.show("新手机号为空")
            return
        }
        val newSmsCode = findViewById<ClearEditText>(R.id.etSmsCodeInput).text?.toString()?.trim()
            ?.takeIf { it.isNotEmpty() }
        if (newSmsCode == null) {
            ToastUtils.show("新手机验证码为空")
            return
        }

        changePhone(ChangePhonePara(newSmsCode, newPhone))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_edit)
        initView()
    }

    /**
     * The countdown starts only on a successful response. The code field still takes focus and
     * opens the keyboard when the send reports failure.
     */
    internal suspend fun sendSmsCode(phone: String) {
        val response = LoginRepository.api
            .sendSms(GetSmsPara(phone, "AppChangePhone"))
        if (response.isSuccess) {
            startCountDown()
        }
        // In debug builds, any code echoed back by the server is shown in a long toast.
        if (AppConfig.isDebug()) {
            response.data?.sms_code?.let {
                ToastUtils.showWithDuration("验证码：${it}", Toast.LENGTH_LONG)
            }
        }
        findViewById<ClearEditText>(R.id.etSmsCodeInput).let {
            //验证码输入框获取焦点并弹出软键盘
            it.requestFocus()
            KeyboardUtils.showKeyboard(it)
        }
    }

    /**
     * The collection runs in lifecycleScope, so it is cancelled along with the activity. The label
     * shows "(n)" for 59 to 1 and drops the count at 0.
     */
    fun startCountDown() {
        findViewById<TextView>(R.id.tvGetSmsCode).let {
            it.isEnabled = false
            countDownJob = lifecycleScope.launch {
                countDownFlow.collect { value ->
                    if (value == 0) {
                        it.text = "重新获取"
                    } else {
                        it.text = "重新获取($value)"
                    }
                }
            }
            // Runs whether the job finishes or is cancelled. By then isActive is false, so the
            // button can be enabled again.
            countDownJob?.invokeOnCompletion {
                refreshGetSmsButton()
            }
        }
    }
}
