/*
 * Builds an error handler that shows the server message through ExToast and then passes that
 * message on to the caller.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.view.toast.ExToast

/**
 *
 * 解锁皮肤失败回调
 *
 * @param callBack - 回调函数
 *
 */
val goodsStoreReceiveSuitGiftError: (
    callBack: ((message: String?) -> Unit)
) -> ((
    code: Int,
    msg: String
) -> Unit) = { callBack ->
    { code, msg ->
        ExToast.makeText(msg).show()
        // The caller gets the same msg text the toast showed.
        callBack(msg)
    }
}
