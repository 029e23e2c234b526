/*
 * Drives SMS-code login. Edits in the phone and code fields re-check both buttons. The send button
 * calls the SMS API, and a successful send starts a 60-second countdown. The login button posts
 * the phone and code, and on a non-null result stores the session and opens the main screen. The
 * countdown job is the state shared between sending and button enabling: while it is active the
 * send button stays disabled, and its completion handler re-runs the check the phone field uses.
 * Network calls run in lifecycleScope, with the loading view shown before and hidden on both
 * success and failure.
 */
package com.beltevan.phone.android.business.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.application.base.AppConfig
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.extension.view.click.setOnSingleClickListener
import com.beltevan.phone.android.utils.KeyboardUtils
import com.beltevan.phone.android.view.ClearEditText
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import lib.kit.ui.toast.ToastUtils

@Route(path = "/main/login")
class LoginActivity : BaseActivity() {
    /**
     * Handle of the running countdown. updateSmsButton treats an active job as still counting, and
     * the handle is replaced on each successful send.
     */
    private var countDownJob: Job? = null

    /**
     * Cold flow, so each collect restarts from 60. It emits 60, 59, ..., 0 (61 values) with a
     * one-second pause after each, including after 0, so a full run lasts about 61 seconds.
     */
    val countDownFlow: Flow<Int> = flow {
        for (i in 60 downTo 0) {
            emit(i)
            delay(1000)
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            JumpManager.jump(this, "https://api.app.example/api/school/core/html?key=app:use_agreement")
        }

        findViewById<TextView>(R.id.tv_policy).setOnClickListener {
            JumpManager.jump(this, "https://api.app.example/api/school/core/html?key=app:privacy_policy")
        }

        // 手机号编辑框
        val etPhoneNum = findViewById<ClearEditText>(R.id.etPhoneNum)
        // Phone edits affect both buttons, because the send button needs only a phone number while
        // login needs both phone and code.
        etPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateSmsButton()
                updateLoginButton()
            }
        })

        // 短信验证码编辑框
        val etSmsOrPassword = findViewById<ClearEditText>(R.id.etSmsOrPassword)
        etSmsOrPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })

        // 登录按钮
        val tvLogin = findViewById<TextView>(R.id.tvLogin)
        // Hiding the keyboard first keeps it from covering the loading view and any result toast.
        tvLogin.setOnSingleClickListener {
            KeyboardUtils.hideKeyboard(it)
            login()
        }

        // 获取短信按钮
        val tvGetSmsCode = findViewById<TextView>(R.id.tvGetSmsCode)
        // Starts disabled because the phone field begins empty and the watcher fires only on later
        // edits.
        tvGetSmsCode.isEnabled = false
        tvGetSmsCode.setOnSingleClickListener {
            getSmsCode()
        }
    }

    // 更新获取验证码按钮的可点击状态
    private fun updateSmsButton() {
        // 倒数完之前不可点击
        val tvGetSmsCode = findViewById<TextView>(R.id.tvGetSmsCode)
        var enabled = false
        // A null job (nothing sent yet) and a finished or cancelled job both count as not
        // counting, so only a running countdown blocks the button.
        if (countDownJob?.isActive != true) { // 不在倒数中
            enabled = !findViewById<ClearEditText>(R.id.etPhoneNum).text.isNullOrEmpty() // 有输入手机号
        }
        tvGetSmsCode.isEnabled = enabled
    }

    // 有手机号和密码/验证码不为空，点击登录可用
    private fun updateLoginButton() {
        val tvLogin = findViewById<TextView>(R.id.tvLogin)
        var enabled = false
        if (!findViewById<ClearEditText>(R.id.etSmsOrPassword).text.isNullOrEmpty()) { // 有输入密码/验证码
            if (!findViewById<ClearEditText>(R.id.etPhoneNum).text.isNullOrEmpty()) { // 有输入手机号
                enabled = true
            }
        }
        tvLogin.isEnabled = enabled
    }

    private fun getSmsCode() {
        lifecycleScope.launch {
            // The phone is trimmed here, so whitespace-only input shows the prompt toast instead
            // of reaching the API.
            val phone = findViewById<ClearEditText>(R.id.etPhoneNum).text?.toString()?.trim()
            if (phone.isNullOrEmpty()) {
                ToastUtils.show("请输入手机号")
                return@launch
            }
            showLoading()
            try {
                getSms(phone)
                hideLoading()
            } catch (e: Throwable) {
                Logger.info("getSmsCode fail t:${e.message}")
                hideLoading()
            }
        }
    }

    private fun login() {
        lifecycleScope.launch {
            // 登录
            // 接口请求登录
            // 如果登录成功，关闭本页面
            val smsCode = findViewById<ClearEditText>(R.id.etSmsOrPassword).text?.toString()?.trim()
            if (smsCode.isNullOrEmpty()) {
                return@launch
            }
            // Unlike the code, the phone is sent untrimmed.
            val phone = findViewById<ClearEditText>(R.id.etPhoneNum).text?.toString() ?: return@launch
            showLoading()
            try {
                // A null dataSafe is treated as a rejected login and shown as a failure toast,
                // while thrown exceptions are only logged.
                val loginResponse = LoginRepository.api.loginBySms(LoginBySmsPara(phone, smsCode)).dataSafe
                hideLoading()
                if (loginResponse != null) {
                    // Saving first finishes the activities below this one through
                    // saveLoginResponse. Then the main screen opens and this activity finishes,
                    // leaving the main screen on the stack.
                    LoginManager.saveLoginResponse(loginResponse)
                    MainNavigator.navigate(this@LoginActivity)
                    finish()
                } else {
                    ToastUtils.show("登录失败")
                }
            } catch (e: Exception) {
                Logger.info("login fai")
                hideLoading()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    /**
     * Only a successful send starts the countdown, but in every non-throwing case focus moves to
     * the code field and the keyboard opens. In debug builds the returned code is also shown as a
     * long toast.
     */
    suspend fun getSms(phone: String) {
        val sendSmsResponse = LoginRepository.api.sendSms(GetSmsPara(phone))
        // 发送成功后开始倒数，倒数完之前不可点击
        if (sendSmsResponse.isSuccess) {
            startCount()
        }
        // 调试显示出来
        if (AppConfig.isDebug()) {
            val smsCode = sendSmsResponse.data?.sms_code
            if (smsCode != null) {
                ToastUtils.showWithDuration("验证码：$smsCode", Toast.LENGTH_LONG)
            }
        }

        val etSmsOrPassword = findViewById<ClearEditText>(R.id.etSmsOrPassword)
        etSmsOrPassword.requestFocus()
        KeyboardUtils.showKeyboard(etSmsOrPassword)
    }

    fun startCount() {
        val tvGetSmsCode = findViewById<TextView>(R.id.tvGetSmsCode)
        // Disabling before launch keeps the button off until the first emission. Each value then
        // rewrites the label: for example, 42 shows the count in brackets and 0 shows the label
        // without a count.
        tvGetSmsCode.isEnabled = false
        countDownJob = lifecycleScope.launch {
            countDownFlow
                .collect {
                    if (it == 0) {
                        // 点击重新获取验证码
                        tvGetSmsCode.text = "重新获取"
                    } else {
                        tvGetSmsCode.text = "重新获取($it)"
                    }
                }
        }
        // 倒数结束可以再次点击
        countDownJob?.invokeOnCompletion {
            updateSmsButton()
        }
    }
}
