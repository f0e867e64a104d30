package com.peltelor.live2dlite.general

import android.app.ActivityManager
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.peltelor.live2dlite.avatar.hulua.HuluaEngineApp
import com.peltelor.live2dlite.avatar.hulua.HuluaManager
import com.peltelor.live2dlite.init.PostMainAction
import com.peltelor.presentation.components.AbsComponent
import com.peltelor.presentation.components.ActivityMonitorComponent
import com.peltelor.presentation.components.ApiClientComponent
import com.peltelor.presentation.components.ComponentManager
import com.peltelor.presentation.components.EventComponent
import com.peltelor.presentation.components.LoginComponent
import com.peltelor.presentation.components.MusicComponent
import com.peltelor.presentation.components.NetworkComponent
import com.peltelor.presentation.components.PreferenceComponent
import com.peltelor.presentation.components.RetrofitComponent
import com.peltelor.presentation.components.UserInfoComponent
import com.peltelor.presentation.components.analytic.AnalyticComponent
import com.peltelor.presentation.components.keeplive.KeepLiveComponent
import com.peltelor.presentation.components.share.ShareComponent

/**
 * The main process's runtime: creates the components, registers them where L finds them, attaches
 * them to the application and starts them (images first: Fresco), starts the avatar engine, then runs what waits for them.
 */
class AppRuntime(private val app: App) {

    fun onCreate(callback: Runnable?) {
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
            .setBitmapMemoryCacheParamsSupplier(FrescoMemoryCacheParamsSupplier(
                app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager))
            .build())
        val manager = ComponentManager.inst()
        // Preferences and events first: the others read them while they attach.
        listOf(
            PreferenceComponent.create(),
            EventComponent.instance,
            ActivityMonitorComponent(),
            NetworkComponent(),
            RetrofitComponent.create(),
            ApiClientComponent.instance,
            AnalyticComponent.create(),
            UserInfoComponent.inst(),
            LoginComponent.getInstance(),
            ShareComponent.create(),
            MusicComponent.inst(),
            KeepLiveComponent.getInstance()
        ).forEach { manager.register(it) }
        manager.getComponents().forEach { it.onAttach(app) }
        manager.getComponents().forEach { it.start() }
        // the avatar engine runs in the app's process too, not only in the wallpaper's
        HuluaEngineApp.inst().init(app)
        PostMainAction.inst().postDone()
        callback?.run()
    }

    fun onDestroy() {
        HuluaManager.getInstance().stopHuluaThread()
    }

    fun <T : AbsComponent> getComponent(clazz: Class<T>): T {
        return clazz.cast(ComponentManager.inst().getComponent(clazz))!!
    }
}
