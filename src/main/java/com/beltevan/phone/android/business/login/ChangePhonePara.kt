/*
 * Request body pairing the SMS code with the new phone number for a phone change.
 */
package com.beltevan.phone.android.business.login

import java.io.Serializable

data class ChangePhonePara(val sms_code: String, val new_phone: String) : Serializable
