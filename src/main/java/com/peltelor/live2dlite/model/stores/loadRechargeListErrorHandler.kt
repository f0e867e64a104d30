/*
 * Reports every error as callBack(false, 0), ignoring the code and message.
 */
package com.peltelor.live2dlite.model.stores

fun GoodsStore.loadRechargeListErrorHandler(callBack: (Boolean, Int) -> Unit): (Int, String) -> Unit {
    return { code, message ->
        callBack(false, 0)
    }
}
