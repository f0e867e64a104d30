/*
 * Fetches the avatar model config for one suit and suspends until await returns the response;
 * errors reach the caller.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LUserAvatarConfig

suspend fun loadSuitInfoDetailRequest(suitId: String): BaseResponse<LUserAvatarConfig> {
    // suitId is passed unchanged to getAvatarModel.
    return L.getApiClientComponent().goodsApi.getAvatarModel(suitId).await()
}
