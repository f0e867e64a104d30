package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L

/**
 * 获取订单详情
 *
 * @param  tradeNo - 订单号
 *
 */

suspend fun goodsStoreOrderDetailRequest(tradeNo: String) =
    L.getApiClientComponent().goodsApi.getOrderDetail(tradeNo).await()
