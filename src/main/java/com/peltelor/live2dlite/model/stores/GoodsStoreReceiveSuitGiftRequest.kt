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
 * @param fromUid - 用户id
 *
 */
suspend fun goodsStoreReceiveSuitGiftRequest(
    suitId: String,
    fromUid: String
) =
    L.getApiClientComponent().goodsApi.unlockSuit(
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Json.toJson(LUnlockSuitAlbumRequest(suitId, 4, fromUid))
        )
    ).await()
