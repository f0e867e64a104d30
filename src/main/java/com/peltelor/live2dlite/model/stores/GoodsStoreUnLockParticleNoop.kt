package com.peltelor.live2dlite.model.stores

/**
 *
 *
 * 解锁粒子的默认空回调
 *
 */
val goodsStoreUnLockParticleNoop: () -> Unit = {}
