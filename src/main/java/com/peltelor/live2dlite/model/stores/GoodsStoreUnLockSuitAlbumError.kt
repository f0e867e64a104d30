package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.view.toast.ExToast

/**
 *
 *
 * 解锁皮肤/激活皮肤失败回调
 *
 */
val goodsStoreUnLockSuitAlbumError: (
    Int, String
) -> Unit = { _, msg ->
    ExToast.makeText(msg).show()
}
