/*
 * Wraps a (success, data) callback into a handler for an order-detail response, reporting true
 * with the detail when the response carries one.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LOrderDetail

/**
 *
 * 获取订单详情回调
 * */
val goodsStoreOrderDetailCallback: ((Boolean, Any?) -> Unit) -> ((BaseResponse<LOrderDetail>) -> Unit) =
    { callBack: (Boolean, Any?) -> Unit ->
        { result ->
            val resultContent: LOrderDetail? =
                result.resultContent
            // Because callBack returns Unit, the elvis branch runs only when resultContent is
            // null, so callBack fires exactly once.
            resultContent?.let {
                callBack(true, it)
            } ?: run {
                callBack(false, null)
            }
        }
    }
