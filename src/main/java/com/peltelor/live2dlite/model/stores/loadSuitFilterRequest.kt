package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LDecoSuitFilter

suspend fun loadSuitFilterRequest(): BaseResponse<LDecoSuitFilter> {
    val ctx = L.Companion
    // Takes no arguments and returns the response unwrapped; callers read resultContent.
    return ctx.networkComponent.api.getSuitFilter().await()
}
