package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.view.toast.ExToast

/**
 *
 * 解锁粒子失败回调
 *
 */
val goodsStoreUnLockParticleError: (
    Int, String
) -> Unit = { _, msg ->
    ExToast.makeText(msg).show()
}
