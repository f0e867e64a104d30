package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUnlockParticleRequest
import com.peltelor.presentation.utils.Json

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *
 * 解锁粒子请求
 *
 * @param particleId - 粒子id
 *
 */
suspend fun goodsStoreUnLockParticleRequest(
    particleId: String,
    origin: Int
) =
    L.getApiClientComponent().goodsApi.unlockParticle(
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Json.toJson(LUnlockParticleRequest(particleId, origin))
        )
    ).await()
