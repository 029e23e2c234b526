/*
 * Request for an SMS code, where type picks the purpose and defaults to the app login value when
 * omitted.
 */
package com.beltevan.phone.android.business.login

import java.io.Serializable

data class GetSmsPara(val phone: String, val type: String = GET_SMS_TYPE_APP_LOGIN) :
    Serializable {
    companion object {
        const val GET_SMS_TYPE_APP_LOGIN = "AppLogin"
        const val GET_SMS_TYPE_CHANGE_PHONE = "AppChangePhone"
    }
}
