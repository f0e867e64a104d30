/*
 * Sets up process-wide services when the application starts. onCreate stores itself in sApp and
 * may start analytics and push in any process, then returns early outside the main process. Only
 * the main process goes on to set up routing, file helpers, the WXAPI and the AppRuntime. exit
 * tears these down and ends the process.
 */
package com.peltelor.live2dlite.general

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.Surface

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.peltelor.live2dlite.push.PushComponent
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.components.AbsComponent
import com.peltelor.presentation.components.ComponentManager
import com.peltelor.presentation.components.routermodule.Router
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.FileHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure

open class App : MultiDexApplication() {
    companion object {
        const val TAG = "App"
        //主进程包名
        const val MAIN_PROCESS_NAME = "com.peltelor.live2dlite"

        /**
         * Holds an instance built by the companion until onCreate assigns the running application,
         * so inst() called before that does not return the live one.
         */
        var sApp: App = App()

        fun inst(): App {
            return sApp
        }

        /**
         * The runtime and components are destroyed first, because nothing runs after
         * System.exit(0) ends the whole process.
         */
        fun exit() {
            inst().appRuntime.onDestroy()
            //组件
            ComponentManager.inst().destroy()
            //退出整个进程
            System.exit(0)
        }
    }

    /**
     * Built on first access; in the main process that is normally the onCreate call that passes
     * the component callback.
     */
    val appRuntime: AppRuntime by lazy { AppRuntime(this) }

    fun appRuntime(): AppRuntime? {
        return appRuntime
    }

    override fun onCreate() {
        super.onCreate()
        sApp = this
        PresentationApp.getInstance().setApplication(this)

        // A null process name becomes empty, which never equals MAIN_PROCESS_NAME, so that process
        // takes the early return below.
        val processName = DeviceUtils.getProcessName(this)?:""
        if (PushComponent.isPushInitInAnyProcess()) {
          this.initUMengAndPush()
        }

        if (MAIN_PROCESS_NAME != processName) {
            return
        }

        Router.init(this)

        FileHelper.init(this)

        regToWechat()

        appRuntime.onCreate(getComponentCallback())
        if (PushComponent.isMainProcessPushEnabled()&&PushComponent.isPushAllowed()) {
            this.initUMengAndPush()
        }
    }

    private var api: IWXAPI? = null

    private fun regToWechat() {

        api =  WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api?.registerApp("YOUR_WECHAT_APP_ID")

        //将该app注册到微信
        registerReceiver(object : BroadcastReceiver() {
            // Registers again each time the refresh broadcast arrives, reusing the api created
            // above.
            override fun onReceive(context: Context, intent: Intent) {
                api?.registerApp("YOUR_WECHAT_APP_ID")
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    fun initUMengAndPush() {
        Log.i("init", "initUMengAndPush");
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            DeviceUtils.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_PUSH_SECRET"
        )
        PushComponent.inst().init()
    }

    /**
     * Hook for subclasses: the returned Runnable is passed to appRuntime.onCreate, and the default
     * passes null.
     */
    protected open fun getComponentCallback(): java.lang.Runnable? {
        return null
    }

    fun <T : AbsComponent> getComponent(clazz: Class<T>): T {
        return appRuntime.getComponent(clazz);
    }

    var wallPaperSurface: Surface? = null

    var wallPaperModelId = -1

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs the secondary dex files while the base context attaches, which is before
        // onCreate runs any code that needs them.
        MultiDex.install(this)
    }
}
