/*
 * Turns the (Int, String) error callback into callBack(false, null), ignoring the code and
 * message.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.LRechargeOrder

fun createOrderErrorHandler(callBack: (Boolean, LRechargeOrder?) -> Unit): (Int, String) -> Unit {
    return { _, _ ->
        callBack(false, null)
    }
}
