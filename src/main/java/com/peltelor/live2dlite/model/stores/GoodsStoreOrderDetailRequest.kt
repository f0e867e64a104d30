package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.ComponentLocator

/**
 * 获取订单详情
 *
 * @param  tradNo - 订单号
 *
 */

suspend fun goodsStoreOrderDetailRequest(tradNo: String) =
    ComponentLocator.instance.api().goods().orderDetail(tradNo).await()
