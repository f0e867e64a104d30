package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LOrderBody
import com.peltelor.presentation.model.response.LRechargeOrder
import com.peltelor.presentation.utils.Json
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Serializes orderBody to JSON and suspends until the buyBalance call finishes; errors from await
 * reach the caller.
 */
suspend fun createOrderRequest(orderBody: LOrderBody): BaseResponse<LRechargeOrder> {
    val body =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Json.toJson(orderBody))
    return L.getApiClientComponent().goodsApi.buyBalance(body).await()
}
