/*
 * Fetches one page of order history. Only page comes from the caller, and the other arguments are
 * fixed literals.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LRechargeHistoryResult

suspend fun loadRechargeHistoryRequest(page: Int): BaseResponse<LRechargeHistoryResult> {
    return L.getApiClientComponent().goodsApi.getOrderList(
        -1,
        1, page, 20
    ).await()
}
