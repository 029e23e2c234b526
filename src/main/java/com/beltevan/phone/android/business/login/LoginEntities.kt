/*
 * SMS login shapes: the request carries mobile and code, the SMS reply's code may be null, and a
 * login reply pairs a token with the member.
 */
package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

data class LoginBySmsPara(val mobile: String, val sms_code: String) : Serializable

data class GetSmsResponse(val sms_code: String?) : Serializable

data class LoginResponse(val token: String, val mem_info: UserEntity) : Serializable
