/*
 * Keeps one shared instance that, once given the Application, deletes two Hulua directories,
 * initialises HuluaMedia, and then starts Hulua and its thread, in that order.
 */
package com.peltelor.live2dlite.features.hulua

import android.app.Application
import com.peltelor.huluamedia.HuluaMedia
import com.peltelor.huluamedia.NativeLibsLoader
import com.peltelor.live2dlite.avatar.hulua.HuluaManager
import com.peltelor.presentation.utils.FileHelper
import java.io.File

class HuluaEngineApp {
    var app: Application? = null
        private set

    fun init(app: Application) {
        this.app = app
        FileHelper.deleteFile(HuluaManager.HULUA_RUNTIME_BUILTIN_DIR)
        FileHelper.deleteFile(HuluaManager.HULUA_BOOTSTRAP_DIR)
        HuluaMedia.init(app)

        HuluaManager.getInstance().startHulua(app, true)
        HuluaManager.getInstance().startHuluaThread()
    }

    companion object {
        private val sApp = HuluaEngineApp()

        /**
         * Native libraries load when the companion is first initialised, before inst() can return
         * the instance.
         */
        init {
            NativeLibsLoader.loadLibrary()
        }

        fun inst(): HuluaEngineApp {
            return sApp
        }
    }
}
