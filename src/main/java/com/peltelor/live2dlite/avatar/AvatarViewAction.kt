/*
 * Declares what an avatar host supplies: its owning activity, render data delivered through a
 * callback, an environment check, and a hook once a model is built. RenderBean holds a model's id,
 * md5, url and engine config text, and its create factory picks whether those come from the caller
 * or from the stored user avatar config.
 */
package com.peltelor.live2dlite.avatar

import android.app.Activity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Json

interface AvatarViewAction {

    fun getOwnerActivity(): Activity?

    fun fetchData(callback: (RenderBean) -> Unit)

    data class RenderBean(var id: String = "",
                          var md5: String = "",
                          var url: String = "",
                          var engineConfigStr: String? = ""
    ) {

        companion object {

            fun create(
                id: String,
                md5: String,
                url: String,
                engineConfigStr: String = ""
            ): RenderBean {
                // The stored config is used only when engineConfigStr and at least one of id, md5
                // and url are non-empty; otherwise the arguments pass through unchanged.
                if ((!Check.isEmpty(id) || !Check.isEmpty(md5) || !Check.isEmpty(url)) && !Check.isEmpty(
                        engineConfigStr
                    )
                ) {
                    try {
                        // Overwrites the manager's userAvatarConfig with the freshly parsed
                        // preference JSON as a side effect.
                        UserAvatarConfigMananger.inst().userAvatarConfig = Json.fromJson(
                            L.getPreferenceComponent().getUserAvatarConfig(),
                            LUserAvatarConfig::class.java
                        )
                        val model = UserAvatarConfigMananger.inst().userAvatarConfig?.model
                        // Missing model fields become empty strings, and the engine config is
                        // returned empty.
                        return RenderBean(model?.id ?: "", model?.md5 ?: "", model?.url ?: "", "")
                    } catch (e: Exception) {
                        // Any parse or lookup failure falls back to the caller's values.
                        return RenderBean(id, md5, url, engineConfigStr)
                    }
                }

                return RenderBean(id, md5, url, engineConfigStr)
            }
        }
    }

    fun checkEnviroment(): Boolean

    fun finishCreateModel(modelId: Int, engineConfigStr: String, suitId: String)

}
