package com.peltelor.live2dlite.model.stores

/**
 *
 *
 * 解锁皮肤/激活皮肤的默认空回调
 *
 */
val goodsStoreUnLockSuitAlbumNoop: (Map<String, Any>?) -> Unit = {}
