package com.peltelor.live2dlite.model.stores

/**
 *
 * 获取订单详情错误回调
 * */
val goodsStoreOrderDetailErrorCallback: ((Boolean, Any?) -> Unit) -> ((Int, String) -> Unit) =
    { callBack: (Boolean, Any?) -> Unit ->
        { _, _ ->
            callBack(false, null)
        }
    }
