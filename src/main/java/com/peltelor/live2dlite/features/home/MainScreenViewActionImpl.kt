/*
 * Connects the home screen to the avatar renderer through the AvatarViewAction contract. It builds
 * the render request from the user's avatar config and reports whether the foreground activity is
 * MainActivity. When a model has been created, it records the engine state on the shared config
 * manager, loads the particle touch animation, ends the loading animation, switches the pager and
 * sets the Live2D mode. It may then schedule a touch sound.
 */
package com.peltelor.live2dlite.features.home

import android.app.Activity
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.mivino.hulua.Hulua
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.live2dlite.avatar.AvatarViewAction
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.LottieUtils
import com.peltelor.presentation.view.LBoldTextView

class MainScreenViewActionImpl(private val mainScreen: MainScreen) : AvatarViewAction {
    override fun getOwnerActivity(): Activity? = mainScreen.context as Activity

    /**
     * Any missing part of the config becomes an empty string rather than null, so a RenderBean is
     * always built and the callback runs synchronously exactly once.
     */
    override fun fetchData(getRenderBean: (AvatarViewAction.RenderBean) -> Unit) {
        val id = UserAvatarConfigMananger.inst().userAvatarConfig?.model?.id ?: ""
        val md5 = UserAvatarConfigMananger.inst().userAvatarConfig?.model?.md5 ?: ""
        val dir = UserAvatarConfigMananger.inst().userAvatarConfig?.model?.url ?: ""
        getRenderBean(AvatarViewAction.RenderBean.create(id, md5, dir))
    }

    /**
     * This is true only when the activity monitor reports a current activity that is a
     * MainActivity; a null current activity gives false.
     */
    override fun checkEnviroment(): Boolean = L.getActivityMonitorComponent().currentActivity()?.let {
        (it as? MainActivity) != null
    } ?: false

    /**
     * The model id, engine config string and suit id are stored on the shared config manager
     * first, so the later steps and other readers of the curAvatar fields see the new model.
     */
    override fun finishCreateModel(modelId: Int, engineConfigStr: String, suitId: String) {
        UserAvatarConfigMananger.inst().curAvatarEngineModelId = modelId
        UserAvatarConfigMananger.inst().curAvatarEngineConfigStr = engineConfigStr
        UserAvatarConfigMananger.inst().curAvatarSuitId = suitId
        AvatarRenderWrapper.setParticleConfig(UserAvatarConfigMananger.inst().userAvatarConfig?.particle)

        val lottieView = mainScreen.rootView.findViewById<LottieAnimationView>(R.id.touch_anim)
        // With no particle configured, id and md5 fall back to empty strings before the animation
        // JSON and image folder are looked up through DownResManager.
        val particleId: String = UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: ""
        val particleMd5: String = UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: ""
        val particleJson = DownResManager.inst().getParticleAnimationConfig(particleId, particleMd5)
        val imageAssetsFolder = DownResManager.inst().getParticleAnimationImgs(particleId, particleMd5)
        LottieUtils.loadAnim(lottieView, particleJson, imageAssetsFolder)
        mainScreen.endLoadAnim()
        // The home screen is the pager, and it is ready once its model is built: a pending scheme
        // or clipboard action runs now.
        mainScreen.controlSwitchPager()
        Hulua.getInstance().live2DManager.setMode(modelId, 1)
        // No sound is scheduled when the layout has no show_text view or that view is currently
        // visible.
        val showText = mainScreen.rootView.findViewById<LBoldTextView>(R.id.show_text) ?: return
        if (showText.visibility == View.VISIBLE) return
        // A TouchSoundRunnable is posted on the root view to run 2000 ms later; nothing is posted
        // if avatarRenderWrapper is null or no sound bean is picked.
        mainScreen.avatarRenderWrapper?.pickOneTouchSoundBean()?.let { tonesBean ->
            mainScreen.rootView.postDelayed(
                TouchSoundRunnable(mainScreen, tonesBean), 2000
            )
        }
    }
}
