package com.peltelor.live2dlite.model.stores

import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUnlockSuitAlbumRequest
import com.peltelor.presentation.utils.Json

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *
 * 解锁皮肤请求
 *
 * @param suitId - 皮肤id
 *
 */
suspend fun goodsStoreUnLockSuitAlbumRequest(
    suitId: String,
    origin: Int
) =
    L.getApiClientComponent().goodsApi.unlockSuit(
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Json.toJson(LUnlockSuitAlbumRequest(suitId, origin))
        )
    ).await()
