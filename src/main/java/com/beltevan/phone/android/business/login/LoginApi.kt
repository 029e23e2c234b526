/*
 * Declares the Retrofit endpoints for login: sending an SMS code, logging in by SMS code or by
 * token, and changing the phone number. Each is a suspend POST that returns a BaseResponse
 * wrapper.
 */
package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.feature.user.UserEntity
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {
    /**
     * 发送短信
     */
    @POST("/api/member/sms/sendSms")
    suspend fun sendSms(@Body getSmsPara: GetSmsPara): BaseResponse<GetSmsResponse>

    /**
     * 登录
     */
    @POST("/api/member/client/loginBySms")
    suspend fun loginBySms(@Body loginBySmsPara: LoginBySmsPara): BaseResponse<LoginResponse>

    /**
     * Sends no request body.
     */
    @POST("/api/member/client/loginByToken")
    suspend fun loginByToken(): BaseResponse<LoginResponse>

    /**
     * 更换手机号码
     */
    @POST("/api/member/client/changePhone")
    suspend fun changePhone(@Body changePhonePara: ChangePhonePara): BaseResponse<UserEntity>
}
