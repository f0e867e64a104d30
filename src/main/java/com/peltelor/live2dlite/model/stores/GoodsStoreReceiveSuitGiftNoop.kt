package com.peltelor.live2dlite.model.stores

/**
 *
 *
 * 领取套装的默认空回调
 *
 */
val goodsStoreReceiveSuitGiftNoop: (String?) -> Unit = {}
