/*
 * Runs a live wallpaper whose engine renders a model through Hulua and reacts to taps. onCreate
 * starts Hulua. onSurfaceCreated reads the engine, sound and particle config files, sorts sounds
 * into time-of-day lists and motions into speak and idle lists, and creates the model. Visibility
 * changes pause or resume the Hulua thread and a timer that plays a random idle motion. Every
 * touch goes to native code and is counted for daily reporting, and a second tap within 300 ms
 * plays a sound chosen by hour, with speak motions and a random motion; the model id lives in
 * App.inst().wallPaperModelId, where -1 means no model.
 */
package com.peltelor.live2dlite.features.home.wallpaper

import android.content.Intent
import android.os.Bundle
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import com.mivino.hulua.Hulua
import com.mivino.hulua.JniHelper
import com.peltelor.huluamedia.HuluaMedia
import com.peltelor.huluamedia.NativeLibsLoader
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.hulua.HuluaManager
import com.peltelor.live2dlite.features.home.wallpaper.toucher.MotionProcessor
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.model.response.LEngineResource
import com.peltelor.presentation.feature.avtools.XAudioPlayer
import com.peltelor.presentation.model.response.LSound
import com.peltelor.presentation.model.response.LSoundBean
import com.peltelor.presentation.model.response.Motion
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.DateUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.ObserveProgressTask
import com.peltelor.presentation.utils.ViewUtils
import java.io.BufferedReader
import java.io.FileReader
import java.util.Calendar

class InteractionWallpaper : WallpaperService() {
    /**
     * Motions whose type does not start with "speak"; taps and the idle timer pick from here at
     * random.
     */
    private var motionList: MutableList<Motion?> = mutableListOf()
    /**
     * Full paths (home plus motionId) of "speak" motions, started together on slot 1 while a sound
     * plays.
     */
    private var mMySpeakMotions: MutableList<String?> = mutableListOf()
    /**
     * Not cleared when config is reloaded, so it keeps the previous path if the new config has no
     * "speak#reset" motion.
     */
    private var mMySpeakResetMotion = ""
    private var xAudioPlayer: XAudioPlayer? = null

    private var isVoiceOpenOnDesktop = true   //控制是否取消声音，默认开启
    /**
     * Ticks of motionCountDownProgress since the last motion; taps and becoming visible reset it,
     * so the idle motion only fires after 5 quiet ticks.
     */
    private var motionCountDown = 0

    private var homeDirStr = ""

    private var amTouchSound: MutableList<LSound> = mutableListOf()
    private var pmTouchSound: MutableList<LSound> = mutableListOf()
    private var nightTouchSound: MutableList<LSound> = mutableListOf()
    private var commonTouchSound: MutableList<LSound> = mutableListOf()
    private var soundDir = ""
    /**
     * Time of the previous ACTION_DOWN, used to detect a second tap within 300 ms.
     */
    private var lastClickTime = 0L


    private var clickDesktopCount = 0
    private var sendPointCount = 0 //用于依赖clickDesktopCount判断多少次点击才发送一次
    /**
     * Day of year the count belongs to; -1 marks the first touch since the engine was created.
     */
    var currDay = -1

    /**
     * Reports the click count at most a few times a day. The first touch after onCreate sends at
     * once. After that, a report goes out each time the count reaches a new multiple of 50: at 50,
     * 50/50=1 > 0, so it sends and sendPointCount becomes 1; 51 to 99 send nothing; 100 sends
     * again. On a new day, the count restarts at 1 and is sent.
     */
    private fun recordPoint() {
        clickDesktopCount += 1
        Log.d("InteractionWallpaper", "clickDesktopCount:$clickDesktopCount")

        if (currDay == -1) {
            currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            NetVisitorHelper.getInstance().sendClickDesktop("" + clickDesktopCount)
            return
        }

        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (today != currDay) {
            currDay = today
            clickDesktopCount = 1
            sendPointCount = 0
            NetVisitorHelper.getInstance().sendClickDesktop("" + clickDesktopCount)
        } else if (clickDesktopCount / 50 > sendPointCount) {
            sendPointCount = clickDesktopCount / 50
            NetVisitorHelper.getInstance().sendClickDesktop("" + clickDesktopCount)
        }
    }

    override fun onCreateEngine(): Engine {
        return WallPaperEngine()
    }

    /**
     * Registered once on the audio player; when a sound completes, it returns the model from
     * speaking to its reset motion.
     */
    private val playComplete: (Int) -> Unit = {
        endSound()
    }

    inner class WallPaperEngine : Engine() {

        private val mMotionProcessor = MotionProcessor()

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            Log.i("sun_wall", "onSurfaceCreated")
            setEngineRes(holder.surface)
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            Log.i("sun_wall", "onCreate")
            // Hands the surface of any earlier engine to surfaceDestroyed before this holder's
            // surface replaces it in App.
            HuluaManager.getInstance().surfaceDestroyed(App.inst().wallPaperSurface)
            App.inst().wallPaperSurface = surfaceHolder.surface
            // Makes the next touch send a report at once and restart the daily count.
            currDay = -1
            initHulua()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            Log.i("sun_wall", "onSurfaceDestroyed")
            HuluaManager.getInstance().surfaceDestroyed(holder.surface)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            Log.i("sun_wall", "visible = $visible")
            if (visible) {
                // Re-attaches the surface stored in App, not a holder passed here, then resumes
                // rendering and the idle timer.
                HuluaManager.getInstance().surfaceCreated(App.inst().wallPaperSurface)
                HuluaManager.getInstance().resumeHuluaThread()
                motionCountDownProgress.start()
                motionCountDown = 0
            } else {
                HuluaManager.getInstance().pauseHuluaThread()
                xAudioPlayer?.pause()
                motionCountDownProgress.stop()
            }
        }

        override fun onCommand(action: String?, x: Int, y: Int, z: Int, extras: Bundle?, resultRequested: Boolean): Bundle? {
            Log.i("sun_wallpaper", "onCommand")
            // Every command, whatever its action, writes "1" into the desktop file when that file
            // exists.
            val commandFile = FileHelper.getDesktopFile()
            if (commandFile != null) {
                FileHelper.writeFile(commandFile.absolutePath, "1")
            }

            return null
        }

        override fun onTouchEvent(event: MotionEvent?) {
            super.onTouchEvent(event)

            if (event?.action == MotionEvent.ACTION_DOWN) {
                recordPoint()
            }

            // The processor may return null or an invalid result; only valid results reach native
            // code.
            val result = mMotionProcessor.process(event)
            if (result != null && result.isValid) {
                // A single pointer uses the scalar call with its id and coordinates; any other
                // count sends the packed pointer array.
                if (1 == result.pointerNum) {
                    val data = result.decomposedMotions[0]
                    JniHelper.sendTouchEvent(
                        ViewUtils.screenWidth(),
                        ViewUtils.getScreenHeight(),
                        result.actionType,
                        data.id,
                        data.x,
                        data.y
                    )
                } else
                    JniHelper.sendTouchEventArray(
                        ViewUtils.screenWidth(),
                        ViewUtils.getScreenHeight(),
                        result.actionType,
                        result.pointerNum,
                        result.pointInfoArray
                    )
            }

            if (event?.action == MotionEvent.ACTION_DOWN) {
                // lastClickTime is updated in both branches, so every DOWN within 300 ms of the
                // one before counts as a repeat tap, but only once a model exists.
                if (System.currentTimeMillis() - lastClickTime < 300 && App.inst().wallPaperModelId != -1) {
                    lastClickTime = System.currentTimeMillis()
                    pickOneTouchSoundBean()?.let {
                        playSound(it.url)
                    }
                    Hulua.getInstance().live2DManager.startMotion(App.inst().wallPaperModelId, homeDirStr + motionList.random()?.motionId, 0)
                    motionCountDown = 0
                } else {
                    lastClickTime = System.currentTimeMillis()
                }
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            Log.i("sun_wall", "onDestroy")
            xAudioPlayer?.release()
        }
    }
    /**
     * Returns false without playing when voice is off, the path is empty or a sound is already
     * playing. The player is created on first call, with playComplete attached that one time.
     * Paths are resolved under soundDir. Speak motions start on slot 1 only when the list is not
     * empty.
     */
    fun playSound(soundPath: String) : Boolean {
        if(!isVoiceOpenOnDesktop) {
            return false
        }
        if (xAudioPlayer == null) {
            xAudioPlayer = XAudioPlayer()
            xAudioPlayer?.completionSubject?.addObserver(playComplete)
        }
        if (Check.isEmpty(soundPath)) {
            return false
        }
        if (xAudioPlayer?.isPlaying == true) {
            return false
        }
        xAudioPlayer?.reset()
        xAudioPlayer?.play(soundDir + "/" + soundPath, false)
        if (!Check.isEmpty(mMySpeakMotions))
            Hulua.getInstance().live2DManager.startMotion(App.inst().wallPaperModelId, mMySpeakMotions, 1)
        return true
    }

    /**
     * Stops the slot-1 speaking motions, then starts the reset motion saved from config.
     */
    private fun endSound() {
        Hulua.getInstance().live2DManager.stopMotion(App.inst().wallPaperModelId, 1)
        Hulua.getInstance().live2DManager.startMotion(App.inst().wallPaperModelId, mMySpeakResetMotion)
    }

    /**
     * Runs on each surface creation. It releases any existing model, re-attaches the surface, then
     * rebuilds every list from the config files before creating the new model. The model id it
     * stores is what later tap, sound and timer calls use.
     */
    private fun setEngineRes(surface: Surface) {
        if(App.inst().wallPaperModelId != -1) {
            Hulua.getInstance().live2DManager.releaseModel(App.inst().wallPaperModelId)
        }
        Log.i("sun_wall,setEngineRes", surface.toString() + ",id = " + App.inst().wallPaperModelId)
        HuluaManager.getInstance().surfaceCreated(surface)
        HuluaManager.getInstance().resumeHuluaThread()
        Hulua.getInstance().activateEffectDefault(Constants.DEFAULT_EFFECT, true)
        val engineConfig = FileHelper.read(BufferedReader(FileReader(FileHelper.getEngineConfigFile())))
        val soundConfig = FileHelper.read(BufferedReader(FileReader(FileHelper.getSoundConfigFile())))
        val particleConfig = FileHelper.read(BufferedReader(FileReader(FileHelper.getParticleConfigFile())))
        val resource = Json.fromJson(engineConfig, LEngineResource::class.java)
        val soundBean = Json.fromJson(soundConfig, LSoundBean::class.java)
        amTouchSound.clear()
        pmTouchSound.clear()
        nightTouchSound.clear()
        commonTouchSound.clear()
        soundBean.sound_list.forEach {
            // Only these exact start and end strings choose a time list; any other range goes into
            // the common list.
            if (it.startTime.equals("08:00") && it.endTime.equals("12:00")) {
                amTouchSound.add(it)
            }else if (it.startTime.equals("12:00") && it.endTime.equals("18:00")) {
                pmTouchSound.add(it)
            }else if (it.startTime.equals("18:00") && it.endTime.equals("08:00")) {
                nightTouchSound.add(it)
            }else{
                commonTouchSound.add(it)
            }
        }
        // Null id or md5 are passed as empty strings.
        soundDir = DownResManager.inst().getSoundCompleteDir(soundBean.id?:"", soundBean.md5?:"")

        motionList.clear()
        mMySpeakMotions.clear()
        // "speak" and "speak#reset" are matched exactly; other types starting with "speak" are
        // dropped, and the rest become idle motions.
        resource.motions.forEach {
            if(it.type.equals("speak")) {
                mMySpeakMotions.add(resource.home + it.motionId)
            }else if(it.type.equals("speak#reset")) {
                mMySpeakResetMotion = resource.home + it.motionId
            }else if(!it.type.startsWith("speak")) {
                motionList.add(it)
            }
        }

        // Set after the speak paths, which use resource.home directly; tap and timer motions are
        // prefixed with this value later.
        homeDirStr = resource.home?:""

        isVoiceOpenOnDesktop = resource.isVoiceOpenOnDesktop

        App.inst().wallPaperModelId = Hulua.getInstance().live2DManager.createModel(engineConfig)
        Hulua.getInstance().live2DManager.setBackground(App.inst().wallPaperModelId, homeDirStr + resource.background)
        Hulua.getInstance().live2DManager.enableTouchTrace(0, 1, particleConfig)
    }

    /**
     * Takes characters 8 and 9 of DateUtil.now().toString() as the hour. All bounds are exclusive:
     * 1 to 7 and 19 to 23 choose night, 13 to 17 afternoon, 9 to 11 morning, and 0, 8, 12 and 18
     * fall to the common list. For example, 10 picks a morning sound. If the chosen list is empty,
     * it returns null and no other list is tried.
     */
    fun pickOneTouchSoundBean(): LSound? {
        val nowStr = DateUtil.now().toString()
        val hours = nowStr.substring(8, 10).toInt()
        if(hours > 0 && hours < 8 || hours > 18 && hours < 24) {
            if(Check.isEmpty(nightTouchSound)) {
                return null
            }
            return nightTouchSound.random()
        } else if(hours > 12 && hours < 18) {
            if(Check.isEmpty(pmTouchSound)) {
                return null
            }
            return pmTouchSound.random()
        } else if(hours > 8 && hours < 12) {
            if(Check.isEmpty(amTouchSound)) {
                return null
            }
            return amTouchSound.random()
        } else {
            if(Check.isEmpty(commonTouchSound)) {
                return null
            }
            return commonTouchSound.random()
        }
    }

    private fun initHulua() {
        // Native libraries are loaded before HuluaMedia and Hulua are started.
        NativeLibsLoader.loadLibrary()
        HuluaMedia.init(this@InteractionWallpaper)
        HuluaManager.getInstance().startHulua(application, false)
        HuluaManager.getInstance().startHuluaThread()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }


    /**
     * Each tick adds one; at the fifth tick the count resets and a random idle motion starts on
     * slot 0. onVisibilityChanged starts and stops the task.
     */
    private var motionCountDownProgress = ObserveProgressTask(object : ObserveProgressTask.Task {
        override fun run(): Int {
            motionCountDown += 1
            if(motionCountDown == 5) {
                motionCountDown = 0
                Hulua.getInstance().live2DManager.startMotion(App.inst().wallPaperModelId, homeDirStr + motionList.random()?.motionId, 0)
            }
            return 1
        }
    }, 2000)
}
