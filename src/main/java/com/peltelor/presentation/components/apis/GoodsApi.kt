/*
 * Declares Retrofit endpoints for the shop and avatar resources: goods and order lists, balance,
 * suit sets, particles, model details, and purchase and unlock posts. Each method returns a
 * Deferred of BaseResponse to be awaited in a coroutine. The list calls page through results with
 * page and pageSize query values. The POST methods take a prebuilt RequestBody and carry JSON
 * headers, so the caller serialises the payload itself.
 */
package com.peltelor.presentation.components.apis

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LDecoSuitFilter
import com.peltelor.presentation.model.response.LDecoSuitSet
import com.peltelor.presentation.model.response.LOrderDetail
import com.peltelor.presentation.model.response.LParticleResult
import com.peltelor.presentation.model.response.LRechargeHistoryResult
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.model.response.LRechargeResult
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.model.response.LVirtualCoinResult

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GoodsApi {
    //获取壳子
    @GET("/appres/avatar/model/series/list")
    fun getSeriesList(): Deferred<BaseResponse<LDecoSuitFilter>>

    /**
     * shopId, page and pageSize are all required and have no defaults, so every call names the
     * shop and the page it wants.
     */
    @GET("/shop/goods/list")
    fun getGoodsList(
        @Query("shopId") shopId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Deferred<BaseResponse<LRechargeResult>>

    /**
     * Filters by status and shopId before paging, and all four values are required Ints.
     */
    @GET("/shop/order/list")
    fun getOrderList(
        @Query("status") status: Int,
        @Query("shopId") shopId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Deferred<BaseResponse<LRechargeHistoryResult>>

    @GET("/shop/balance/info")
    fun getBalanceInfo(
        @Query("uid") uid: String
    ): Deferred<BaseResponse<LVirtualCoinResult>>

    /**
     * reversed is an Int, not a Boolean, so the caller passes the numeric flag value itself.
     */
    @GET("/appres/avatar/model/hotList")
    fun getHotSuitSets(
        @Query("userId") userId: String,
        @Query("type") type: Int,
        @Query("reversed") reversed: Int
    ): Deferred<BaseResponse<LDecoSuitSet>>


    //获取套装
    @GET("/appres/avatar/model/list")
    fun getSuitSets(
        @Query("userId") userId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") type: Int,
        @Query("series") series: String?,
        @Query("reversed") reversed: Int
    ): Deferred<BaseResponse<LDecoSuitSet>>


    /**
     * Unlike submitBuyResult, this POST returns a typed LRechargeOrder payload rather than Any.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/shop/balance/buy")
    fun buyBalance(
        @Body body: RequestBody
    ): Deferred<BaseResponse<LRechargeOrder>>


    /**
     * tradeNo is sent as a query value, not a path segment, so Retrofit URL-encodes any reserved
     * characters in it.
     */
    @GET("/shop/order/info")
    fun getOrderDetail(
        @Query("tradeNo") tradeNo: String
    ): Deferred<BaseResponse<LOrderDetail>>

    /**
     * userId is a non-null String here, unlike the Long? used by getSoundList in CommonApi.
     */
    @GET("/appres/avatar/particle/list")
    fun getParticleList(
        @Query("userId") userId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Deferred<BaseResponse<LParticleResult>>

    /**
     * The payload comes back as Any, so it is untyped, and callers that only check the response
     * status can ignore it.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/shop/buyResult")
    fun submitBuyResult(
        @Body body: RequestBody
    ): Deferred<BaseResponse<Any>>

    //获取模型信息
    @GET("/appres/avatar/model/{modelId}")
    fun getAvatarModel(@Path(value = "modelId") modelId: String): Deferred<BaseResponse<LUserAvatarConfig>>

    /**
     * Uses the same path as getSuitSets but sends only userId, page and pageSize. type, series and
     * reversed are left out of the query.
     */
    @GET("/appres/avatar/model/list")
    fun getSuitSetPage(
        @Query("userId") userId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Deferred<BaseResponse<LDecoSuitSet>>

    //解锁一个套装
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/shop/userGoods/unlockSuit")
    fun unlockSuit(
        @Body body: RequestBody
    ): Deferred<BaseResponse<Map<String,Any>>>

    //解锁一个光环
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/shop/userGoods/unlockParticle")
    fun unlockParticle(
        @Body body: RequestBody
    ): Deferred<BaseResponse<Any>>

}
