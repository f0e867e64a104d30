/*
 * Reads and writes a user's avatar configuration through Retrofit. getAvatarConfig and
 * getAvatarConfigByUser call the same path, and the latter adds a userId query. updateAvatarConfig
 * posts a caller-built JSON RequestBody. Each method returns a Deferred that is awaited in a
 * coroutine.
 */
package com.peltelor.presentation.components.apis

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LUserAvatarConfig

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface SyncResApi {
    @GET("/user/avatar/config")
    fun getAvatarConfig(): Deferred<BaseResponse<LUserAvatarConfig>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/avatar/update")
    fun updateAvatarConfig(@Body body: RequestBody): Deferred<BaseResponse<Any>>

    //获取指定用户信息
    @GET("/user/avatar/config")
    fun getAvatarConfigByUser(
        @Query("userId") userId: String
    ): Deferred<BaseResponse<LUserAvatarConfig>>

}
