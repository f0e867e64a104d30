/*
 * Sets up the Hulua runtime. Any use of the companion loads the native libraries. init keeps the
 * Application and deletes old Lua directories. It starts the Hulua runtime and its thread only
 * after the Lua script check calls back.
 */
package com.peltelor.live2dlite.avatar.hulua

import android.app.Application
import com.peltelor.huluamedia.HuluaMedia
import com.peltelor.huluamedia.NativeLibsLoader
import com.peltelor.live2dlite.avatar.AvatarRenderWrapper
import com.peltelor.presentation.utils.FileHelper

class HuluaEngineApp {

    companion object {
        fun inst(): HuluaEngineApp {
            return sApp
        }

        private val sApp = HuluaEngineApp()

        /**
         * This block runs after sApp is built, but before inst() first returns.
         */
        init {
            NativeLibsLoader.loadLibrary()
        }
    }

    var app: Application? = null
        private set

    fun init(app: Application) {
        this.app = app
        FileHelper.deleteFile(HuluaManager.HULUA_RUNTIME_BUILTIN_DIR)//清除上次包内lua资源
        FileHelper.deleteFile(HuluaManager.HULUA_BOOTSTRAP_DIR)//清除上次包内lua资源
        AvatarRenderWrapper.checkLuaScript {
            HuluaMedia.init(app)
            HuluaManager.getInstance().startHulua(app, true);
            HuluaManager.getInstance().startHuluaThread();
        }
    }

}
