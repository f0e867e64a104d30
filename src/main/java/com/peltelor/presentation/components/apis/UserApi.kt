/*
 * A Retrofit interface for the account endpoints; each call returns a Deferred that the caller
 * awaits, holding the server's result inside BaseResponse. The paths begin with "/", so Retrofit
 * resolves them against the root of the base URL's host. Each method taking a RequestBody declares
 * JSON Content-Type and Accept headers; the caller builds that body.
 */
package com.peltelor.presentation.components.apis

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LLoginResult
import com.peltelor.presentation.model.response.LMyInviteCode
import com.peltelor.presentation.model.response.LTokenResult

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The account: login, logout, token refresh, invite and coupon codes.
 */
interface UserApi {
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/login/phone")
    fun loginByPhone(@Body body: RequestBody): Deferred<BaseResponse<LLoginResult>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/login/oauth")
    fun oauthLogin(@Body body: RequestBody): Deferred<BaseResponse<LLoginResult>>

    /**
     * BaseResponse of Any: the reply's payload is not typed.
     */
    @POST("/user/logout")
    fun logout(): Deferred<BaseResponse<Any>>

    @POST("/user/token/refresh")
    fun refreshToken(): Deferred<BaseResponse<LTokenResult>>

    /**
     * The only GET; like logout and refreshToken, it sends no body and declares no headers.
     */
    @GET("/user/invite/myCode")
    fun myInviteCode(): Deferred<BaseResponse<LMyInviteCode>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/invite/accept")
    fun acceptInvite(@Body body: RequestBody): Deferred<BaseResponse<Any>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/coupon/use")
    fun useCoupon(@Body body: RequestBody): Deferred<BaseResponse<Any>>
}
