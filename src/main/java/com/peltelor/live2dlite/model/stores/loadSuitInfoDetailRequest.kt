package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LUserAvatarConfig

suspend fun loadSuitInfoDetailRequest(suitId: String): BaseResponse<LUserAvatarConfig> {
    val ctx = L.Companion
    // suitId is passed unchanged to getSuitInfo.
    return ctx.networkComponent.api.getSuitInfo(suitId).await()
}
