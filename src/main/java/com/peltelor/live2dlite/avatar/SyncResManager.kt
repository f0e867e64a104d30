/*
 * Wraps the avatar-configuration calls on syncResApi as callback functions, each run through
 * LCoroutine.from with onSuccess and onError handlers chained before execute(). Two fetchers
 * return an LUserAvatarConfig, one signed-out and one for a given uid. Three updaters each send a
 * single id as JSON to the same updateAvatarConfig call. Fetchers report failure by passing null,
 * while updaters call back only on success.
 */
package com.peltelor.live2dlite.avatar

import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.model.response.LUpdateParticleConfigRequest
import com.peltelor.presentation.model.response.LUpdateSoundConfigRequest
import com.peltelor.presentation.model.response.LUpdateSuitConfigRequest
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.view.toast.ExToast
import okhttp3.MediaType
import okhttp3.RequestBody

class SyncResManager {
    private var TAG = "SyncResManager"

    companion object {
        private val syncResManager = SyncResManager()
        /**
         * The companion creates this instance eagerly, so every inst() call returns the same
         * object, though the constructor stays public.
         */
        fun inst(): SyncResManager {
            return syncResManager
        }
    }

    fun getUserAvatarConfigUnLogin(
        callBack: (config: LUserAvatarConfig?) -> Unit
    ) {
        LCoroutine.from {
            L.getApiClientComponent()
                .syncResApi
                .getAvatarConfig()
                .await()
        }.onSuccess {
            val config = it.resultContent
            // Empty content counts as failure: a toast is shown and the callback gets null, the
            // same value the error path passes, so callers can't tell the two apart.
            if (config == null) {
                ExToast.makeText("获取资源失败", 2).show()
                callBack(null)
                return@onSuccess
            }
            callBack(config)
        }.onError { code, message ->
            callBack(null)
        }.execute()
    }

    fun updateSuitConfig(
        suitId: String,
        callBack: () -> Unit
    ) {
        LCoroutine.from {
            // The suit, particle and sound updaters differ only in the request class serialized
            // here.
            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LUpdateSuitConfigRequest(suitId))
            )
            L.getApiClientComponent()
                .syncResApi
                .updateAvatarConfig(requestBody)
                .await()
        }.onSuccess {
            // The callback runs only on success, and on error only a toast with the message
            // appears, so callers get no failure signal.
            callBack()
        }.onError { code, message ->
            ExToast.makeText(message).show()
        }.execute()
    }

    fun updateParticleConfig(
        particleId: String,
        callBack: () -> Unit
    ) {
        LCoroutine.from {
            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LUpdateParticleConfigRequest(particleId))
            )
            L.getApiClientComponent()
                .syncResApi
                .updateAvatarConfig(requestBody)
                .await()
        }.onSuccess {
            callBack()
        }.onError { code, message ->
            ExToast.makeText(message).show()
        }.execute()
    }

    fun updateSoundConfig(
        soundId: String,
        callBack: () -> Unit
    ) {
        LCoroutine.from {
            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LUpdateSoundConfigRequest(soundId))
            )
            L.getApiClientComponent()
                .syncResApi
                .updateAvatarConfig(requestBody)
                .await()
        }.onSuccess {
            callBack()
        }.onError { code, message ->
            ExToast.makeText(message).show()
        }.execute()
    }

    fun getUserAvatarConfigLogin(uid: String, callBack: (config: LUserAvatarConfig?) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent()
                .syncResApi
                .getAvatarConfigByUser(uid)
                .await()
        }.onSuccess {
            // Unlike the signed-out fetch, a null resultContent is passed through with no toast.
            callBack(it.resultContent)
        }.onError { code, message ->
            callBack(null)
        }.execute()
    }


}
