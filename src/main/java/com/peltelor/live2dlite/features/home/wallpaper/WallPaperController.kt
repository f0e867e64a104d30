/*
 * Hands the user's avatar configuration to the app's live wallpaper and opens the system chooser
 * for it. A caller first passes the engine and sound config strings to setupData.
 * launchWallPaperPreview then shows a one-time guide dialog or goes straight on, and asks the
 * hosting activity for wallpaper and storage permissions. Only when these are granted does it
 * write the engine, sound and particle config files and start the live wallpaper change intent for
 * InteractionWallpaper. The context must be a BaseActivity, or the cast in gotoWallPaper throws.
 */
package com.peltelor.live2dlite.features.home.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.home.WallpaperGuideDialog
import com.peltelor.live2dlite.model.response.LEngineResource
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.analytic.Events
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.view.toast.ExToast
import java.io.File

class WallPaperController(var context: Context) {
    private var engineConfigStr = ""

    private var soundConfigStr = ""

    /**
     * Must run before launchWallPaperPreview. An empty engine string makes the final step stop
     * with an error toast instead of writing any file.
     */
    fun setupData(engineConfigStr: String, soundConfigStr: String) {
        this.engineConfigStr = engineConfigStr
        this.soundConfigStr = soundConfigStr
    }

    fun launchWallPaperPreview() {
        // The flag is set before the dialog opens, so the guide is shown at most once, whether or
        // not its callback later runs.
        if (!L.getPreferenceComponent().isShowWallpaperGuide()) {
            L.getPreferenceComponent().setShowWallpaperGuide(true)
            DialogUtil.showDialog(WallpaperGuideDialog(context) {
                gotoWallPaper()
            })
        } else {
            gotoWallPaper()
        }
    }

    private fun gotoWallPaper() {
        (context as BaseActivity).reqPermission(
            arrayOf(
                Manifest.permission.SET_WALLPAPER,
                Manifest.permission.SET_WALLPAPER_HINTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            object : BaseActivity.Callback {
                override fun onResult(granted: Boolean) {
                    // A denied request ends the flow with no message to the user.
                    if (granted) {
                        gotoWallPaperFinal()
                    }
                }
            })
    }

    private fun gotoWallPaperFinal() {
        val engineConfigFile: File? = FileHelper.getEngineConfigFile()
        val soundConfigFile: File? = FileHelper.getSoundConfigFile()
        val particleConfigFile: File? = FileHelper.getParticleConfigFile()
        // Without an engine config path nothing is written at all. Missing sound or particle paths
        // are only skipped further down.
        if (engineConfigFile == null) {
            ExToast.makeText("当前手机不支持壁纸功能").show()
            return
        }
        if (Check.isEmpty(engineConfigStr)) {
            ExToast.makeText("获取形象数据发生异常，请重启app").show()
            return
        }
        // When the desktop voice switch has changed, the engine JSON is parsed, its
        // isVoiceOpenOnDesktop is replaced by the current preference and the result is
        // re-serialised. The update flag is cleared only after the write returns without throwing,
        // so a failure leaves it set for the next attempt.
        if (L.getPreferenceComponent().isVoiceSwitchOnDesktopUpdate()) {
            try {
                val res = Json.fromJson(engineConfigStr, LEngineResource::class.java)
                res.isVoiceOpenOnDesktop = L.getPreferenceComponent().isVoiceSwitchOnDesktop()
                FileHelper.writeFile(engineConfigFile.absolutePath, Json.toJson(res))
                L.getPreferenceComponent().setVoiceSwitchOnDesktopUpdate(false)
            } catch (e: java.lang.Exception) {
                ExToast.makeText("获取形象数据发生异常，请重启app").show()
                return
            }
        } else {
            // Otherwise the string is written exactly as given, so any voice setting already
            // inside it stays.
            FileHelper.writeFile(engineConfigFile.absolutePath, engineConfigStr)
        }
        soundConfigFile?.let { FileHelper.writeFile(it.absolutePath, soundConfigStr) }
        // The particle config comes from the download manager, keyed by the user's particle id and
        // md5. Both fall back to empty strings when the user has no particle config.
        particleConfigFile?.let {
            FileHelper.writeFile(
                it.absolutePath, DownResManager.inst().getParticleCompleteConfig(
                    UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id ?: "",
                    UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.md5 ?: ""
                )
            )
        }
        val wallPaperManager = WallpaperManager.getInstance(context)
        try {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(
                    context,
                    InteractionWallpaper::class.java
                )
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // MATCH_DEFAULT_ONLY asks whether any activity handles this intent as a default. When
            // none does, the flow ends with a toast before anything is tracked or cleared.
            val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (resolveInfo == null) {
                ExToast.makeText("当前设备不支持该功能").show()
                return
            }
            // Tracked only after the intent resolves, so devices without a chooser are not
            // counted.
            L.getAnalyticComponent().track(Events.CLICK_SET_DESKTOP)
            NavUtil.startActivity(context, intent)
            // The current wallpaper is cleared only once the live wallpaper chooser has been
            // launched; it opens after this. clearWallpaper is also called, on API 28 and above only.
            wallPaperManager.clear()
            if (Build.VERSION.SDK_INT >= 28) {
                wallPaperManager.clearWallpaper()
            }
        } catch (e: java.lang.Exception) {
            ExToast.makeText("当前设备不支持该功能").show()
        }
    }
}
