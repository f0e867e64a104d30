/*
 * Fetches the goods list with fixed literal arguments and suspends until await returns the
 * response.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LRechargeResult

suspend fun loadRechargeListRequest(): BaseResponse<LRechargeResult> {
    return L.getApiClientComponent().goodsApi.getGoodsList(
        1,
        1,
        10
    ).await()
}
