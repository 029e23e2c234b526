/*
 * Logs a seeded user in through the same two calls the login screens use. It asks the server to
 * send an SMS code, reads that code from the reply and logs in with it. The login reply is then
 * saved through LoginManager, so later calls run as that user.
 */
package com.beltevan.phone.android.testing

import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.LoginBySmsPara
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.login.LoginRepository
import kotlinx.coroutines.runBlocking

/** The code the server sends to phone for type, read from its sendSms reply. */
fun smsCode(phone: String, type: String = GetSmsPara.GET_SMS_TYPE_APP_LOGIN): String = runBlocking {
    // Throws if the reply has no data or no code.
    LoginRepository.api.sendSms(GetSmsPara(phone, type)).data!!.sms_code!!
}

/** Logs in as the seeded user with phone through the server, as the login screens save it. */
fun loginAs(phone: String) {
    val resp = runBlocking { LoginRepository.api.loginBySms(LoginBySmsPara(phone, smsCode(phone))) }
    LoginManager.saveLoginResponse(resp.data!!, true)
}
