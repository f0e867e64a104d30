/*
 * Builds a success handler for unlocking or activating a suit, where origin picks the toast
 * wording and the response content goes to the caller.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.view.toast.ExToast

/**
 *
 *
 * 解锁皮肤/激活皮肤回调
 *
 * @param origin - 来源，为 2 时表示激活
 * @param callBack - 回调函数
 *
 */
val goodsStoreUnLockSuitAlbumSuccess: (
    origin: Int,
    name: String,
    callBack: ((data: Map<String, Any?>?) -> Unit)
) -> ((
    result: BaseResponse<Map<String, Any>>
) -> Unit) = { origin, name, callBack ->
    { result: BaseResponse<Map<String, Any>> ->
        if (origin == 2) {
            // Only origin 2 gets the activation text; origin 1, for example, falls to the unlock
            // message.
            ExToast.makeText("激活成功，已经解锁 $name 套装！").show()
        } else {
            ExToast.makeText("解锁成功，获得 $name 套装！").show()
        }
        // resultContent may be null, and the caller receives it as is.
        callBack(result.resultContent)
    }
}
