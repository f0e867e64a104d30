/*
 * Reacts to login state changes on the main screen. On login it registers the device, switches the
 * avatar model, loads the official action and queries the new-user gift. On logout it resets
 * config and clears the uid. If no logged-out engine config is stored yet, it saves the current
 * one and rebuilds the avatar, sounds and particle animation from stored preferences. Both paths
 * end with checkLogin.
 */
package com.peltelor.live2dlite.features.home

import com.airbnb.lottie.LottieAnimationView
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.LottieUtils

class LoginStateObserver(
    val screen: MainScreen
) : (Boolean) -> Unit {
    override fun invoke(isLogin: Boolean) {
        if (isLogin) {
            ConfigStore.create().registerDevice()
            screen.avatarRenderWrapper?.switchEngineModelWhenLogin()
            screen.loadOfficalAction()
            // NewUserGiftQueryCallback ignores the Boolean result and just re-checks the gift
            // view.
            screen.configStore.queryOfficialGift(2, NewUserGiftQueryCallback(this))
        } else {
            screen.configStore.resetConfig()
            L.getUserInfoComponent().clearUid()
            // Only runs when no logged-out config is saved, so later logouts keep the first saved
            // one and skip the avatar rebuild.
            if (Check.isEmpty(L.getPreferenceComponent().getUnloginEngineConfig())) {
                L.getPreferenceComponent().setUnloginEngineConfig(
                    UserAvatarConfigMananger.inst().curAvatarEngineConfigStr)
                screen.avatarRenderWrapper?.renderAvatarWithConfigStr(L.getPreferenceComponent().getUnloginEngineConfig())

                val userAvatarConfig = Json.fromJson(
                    L.getPreferenceComponent().getUserAvatarConfig(),
                    LUserAvatarConfig::class.java
                )

                UserAvatarConfigMananger.inst().userAvatarConfig = userAvatarConfig
                screen.avatarRenderWrapper?.parseSoundPacket()
                AvatarRenderWrapper.setParticleConfig(userAvatarConfig.particle)
                // Particle id and md5 fall back to empty strings when the config or its particle
                // is null.
                LottieUtils.loadAnim(
                    screen.rootView.findViewById<LottieAnimationView>(R.id.touch_anim),
                    DownResManager.inst().getParticleAnimationConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: "", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: ""),
                    DownResManager.inst().getParticleAnimationImgs(UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: "", UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: "")
                )
            }
        }
        screen.checkLogin()
    }
}
