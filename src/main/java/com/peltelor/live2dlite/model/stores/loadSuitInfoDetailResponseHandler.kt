/*
 * Unwraps a response and passes its model to callback. When resultContent is null, callback is
 * never called.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.model.response.LUserAvatarModel

fun GoodsStore.loadSuitInfoDetailResponseHandler(callback: (model: LUserAvatarModel) -> Unit): (BaseResponse<LUserAvatarConfig>) -> Unit {
    return { resp ->
        val data = resp.resultContent
        if (data != null) {
            // The model is passed with !!, so a non-null result that has a null model throws here.
            callback(data.model!!)
        }
    }
}
