/*
 * Suspends until getSeriesList returns the suit filter response, with no request parameters.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LDecoSuitFilter

suspend fun loadSuitFilterRequest(): BaseResponse<LDecoSuitFilter> {
    return L.getApiClientComponent().goodsApi.getSeriesList().await()
}
