/*
 * Turns a response into a callback: a non-null resultContent is sent as callBack(true, order), and
 * a null one as callBack(false, null).
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LRechargeOrder

fun createOrderResponseHandler(callBack: (Boolean, LRechargeOrder?) -> Unit): (BaseResponse<LRechargeOrder>) -> Unit {
    return { resp ->
        val order = resp.resultContent
        if (order != null) {
            callBack(true, order)
        } else {
            callBack(false, null)
        }
    }
}
