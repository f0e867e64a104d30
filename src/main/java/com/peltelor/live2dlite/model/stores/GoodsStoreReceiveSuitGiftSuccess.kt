/*
 * Builds a success handler for a suit gift unlock that ignores the response body, toasts the suit
 * name and then reports a fixed message.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.view.toast.ExToast

/**
 *
 *
 * 解锁皮肤回调
 *
 * @param name - 皮肤名称
 *
 */
val goodsStoreReceiveSuitGiftSuccess: (
    name: String,
    callBack: ((String?) -> Unit)
) -> ((
    result: BaseResponse<Map<String, Any>>
) -> Unit) = { name, callBack ->
    { _: BaseResponse<Map<String, Any>> ->
        ExToast.makeText("解锁成功，获得 $name 套装！").show()
        // The caller always gets this fixed text, never server data.
        callBack("恭喜你已免费获得套装")
    }
}
