/*
 * Builds a particle-unlock success handler that drops the response, toasts the given name, then
 * invokes the no-argument callback.
 */
package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.view.toast.ExToast

/**
 *
 *
 * 解锁粒子回调
 *
 * @param name - 粒子名称
 *
 */
val goodsStoreUnLockParticleSuccess: (
    name: String,
    callBack: (() -> Unit)
) -> ((
    result: BaseResponse<Any>
) -> Unit) = { name, callBack ->

    { _: BaseResponse<Any> ->
        ExToast.makeText("解锁成功，获得 $name 效果！").show()
        // Runs after the toast and carries no result data.
        callBack()
    }
}
