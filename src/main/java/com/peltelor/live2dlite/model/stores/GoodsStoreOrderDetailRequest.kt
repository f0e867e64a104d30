package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L

/**
 * 获取订单详情
 *
 * @param  tradNo - 订单号
 *
 */

suspend fun goodsStoreOrderDetailRequest(tradNo: String) =
    L.getApiClientComponent().goodsApi.getOrderDetail(tradNo).await()
