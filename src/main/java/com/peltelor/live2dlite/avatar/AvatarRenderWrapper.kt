/*
 * Drives one Live2D avatar on a TextureView through the Hulua engine. It hands the view's surface
 * to HuluaManager, creates and swaps engine models from downloaded or cached config JSON, and
 * plays idle motions, poses and time-of-day touch sounds. Once the surface exists, init leads to
 * drawSurfaceTexture. That either reports the model already held in mEngineModelId or fetches
 * data, which goes on to switchEngineModel or renderAvatarWithConfigStr. Both paths call
 * initMotionAndExpressRes, which fills the motion and pose lists that playMotion, playPose,
 * playSound and the auto-play task read. The owner must forward lifecycle calls: onPause and
 * onResume hide and show the model and pause or resume the engine thread, and onDestroy releases
 * the model, the player and the view.
 */
package com.peltelor.live2dlite.avatar

import android.app.Activity
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.mivino.hulua.Hulua
import com.mivino.hulua.HuluaException
import com.peltelor.live2dlite.avatar.hulua.HuluaManager
import com.peltelor.live2dlite.avatar.hulua.Live2dTextureView
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.model.response.LEngineResource
import com.peltelor.live2dlite.model.stores.VoiceStore
import com.peltelor.presentation.components.EventSubject
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.feature.avtools.XAudioPlayer
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.model.response.LSound
import com.peltelor.presentation.model.response.LSoundBean
import com.peltelor.presentation.model.response.Motion
import com.peltelor.presentation.model.response.Pose
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.CoroutineUtil
import com.peltelor.presentation.utils.DateUtil
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.ObserveProgressTask
import com.peltelor.presentation.utils.ZipUtil
import com.peltelor.presentation.view.dialog.LoadingDialog
import com.peltelor.presentation.view.toast.ExToast
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * isShowBackground sets the view's opacity in init and decides whether a background image is
 * applied to new models. isAutoPlayMotion decides whether init builds the periodic idle-motion
 * task at all.
 */
class AvatarRenderWrapper(
    var context: Activity,
    var avatarViewAction: AvatarViewAction,
    var isShowBackground: Boolean = true,
    var isAutoPlayMotion: Boolean = true
) {

    companion object {
        /**
         * Runs callBack at once when the lua script already exists under Constants.basePath.
         * Otherwise it first unzips the bundled asset archive there on a coroutine and runs
         * callBack only from onSuccess, so a failed unzip means callBack never runs.
         */
        fun checkLuaScript(callBack: () -> Unit = {}) {
            if (FileHelper.exists(Constants.basePath + "Live2dAvatarLite/Live2dAvatarLite.lua")) {
                callBack()
            } else {
                LCoroutine.from {
                    ZipUtil.unzip(
                        App.inst().assets.open(Constants.assetZipName),
                        Constants.basePath
                    )
                }.onSuccess {
                    callBack()
                }.execute()
            }
        }

        /**
         * Static, so it can be used without a wrapper; switchEngineModelWhenLogin calls it only
         * after the new model is in place.
         */
        fun setParticleConfig(bean: LParticleBean?, saveAsCurrent: Boolean = true) {
            // saveAsCurrent decides whether the chosen particle id is saved. A null bean passes an empty id
            // and md5.
            if (saveAsCurrent) {
                UserAvatarConfigMananger.inst().curAvatarParticleId = bean?.id ?: ""
            }
            Hulua.getInstance().live2DManager.enableTouchTrace(
                0,
                1,
                DownResManager.inst().getParticleCompleteConfig(
                    bean?.id ?: "",
                    bean?.md5 ?: ""
                )
            )
        }

        /**
         * Returns null instead of throwing when the JSON cannot be parsed; switchEngineModel
         * treats null as a failure and only runs its callback.
         */
        fun parseEngineResource(str: String): LEngineResource? {
            var lEngineResource: LEngineResource? = null
            try {
                lEngineResource = Json.fromJson(str, LEngineResource::class.java)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return lEngineResource
        }

        /**
         * An IOException, including the FileNotFoundException FileReader throws for a missing
         * file, yields an empty string, which switchEngineModel checks with Check.isEmpty.
         */
        fun readJson(fileName: String): String {
            return try {
                FileHelper.read(BufferedReader(FileReader(fileName)))
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }
    }

    /**
     * The view currently bound. onSurfaceTextureDestroyed and releaseView compare against it so
     * that only the active view's teardown releases mSurface.
     */
    private var curTextureSavedView: Live2dTextureView? = null
    /**
     * Set in drawSurfaceTexture and handed to HuluaManager; released and nulled either when the
     * current texture is destroyed or in releaseView.
     */
    private var mSurface: Surface? = null
    /**
     * Counts runs of the auto-play task. playMotion, onResume and resetMotionCount set it to 0, so
     * a user action postpones the next random motion.
     */
    private var motionCountDown = 0
    private var motionCountDownProgress: ObserveProgressTask? = null
    private var xAudioPlayer: XAudioPlayer? = null
    private var TAG = "AvatarRender"

    /**
     * -1 means no model has been created yet; drawSurfaceTexture uses it to choose between reusing
     * the model and fetching data.
     */
    var mEngineModelId = -1
    var mEngineSuitId = ""
    var mEngineConfigStr = ""
    var mEngineHomeDirPath = ""
    /**
     * Idle motions keep their Motion objects and get the home path prefixed at play time, while
     * speak entries are stored as full paths already prefixed with home.
     */
    private var mMyMotions: MutableList<Motion> = mutableListOf()
    private var mMySpeakMotions: MutableList<String> = mutableListOf()
    private var mMySpeakResetMotion = ""
    private var mMyPose: MutableList<Pose> = mutableListOf()
    /**
     * Full path of the pose whose type contains "reset"; empty until a config provides one.
     */
    private var mPoseReset = ""
    /**
     * Last pose index passed to playPose, -1 if none. onPause resets the expression without
     * clearing it, so onResume can replay that pose.
     */
    private var posIndex = -1

    private val voiceStore = VoiceStore.create()
    private var soundDir = ""
    /**
     * These four buckets are filled by preProcessSoundList and read by pickOneTouchSoundBean.
     */
    private val amTouchSound: MutableList<LSound> = mutableListOf()
    private val pmTouchSound: MutableList<LSound> = mutableListOf()
    private val nightTouchSound: MutableList<LSound> = mutableListOf()
    private val commonTouchSound: MutableList<LSound> = mutableListOf()

    private var mSoundConfigStr = ""

    fun getEngineConfigStr() = mEngineConfigStr
    fun getSoundConfigStr() = mSoundConfigStr
    /**
     * The reset pose is not counted, so valid playPose indices run from 0 (reset) to this size.
     */
    fun getMyPoseSize() = if (Check.isEmpty(mMyPose)) 0 else mMyPose.size
    /**
     * Emits (suit id, download progress) pairs forwarded from switchEngineModel.
     */
    val progressEvent = EventSubject<Pair<String, Int>>()

    private fun initAutoPlayMotion() {
        if (isAutoPlayMotion) {
            // Each run of the task adds one to the counter, and every fifth run since the last
            // reset starts a random idle motion on track 0. The task is only started in onResume.
            motionCountDownProgress = ObserveProgressTask(object : ObserveProgressTask.Task {
                override fun run(): Int {
                    motionCountDown++
                    if (motionCountDown == 5) {
                        motionCountDown = 0
                        if (!Check.isEmpty(mMyMotions)) {
                            Hulua.getInstance().live2DManager.startMotion(
                                mEngineModelId, mEngineHomeDirPath + mMyMotions.random().motionId, 0
                            )
                        }
                    }
                    return 1
                }
            }, 2000)
        }
    }

    //简单解析下LSoundBean 目前所需要的数据
    fun parseSoundPacket() {
        //重置声音数据
        amTouchSound.clear()
        // All four buckets are emptied before the early return below, so a config without a sound
        // packet leaves no touch sounds at all.
        pmTouchSound.clear()
        nightTouchSound.clear()
        commonTouchSound.clear()

        // Returns when there is no user avatar config or no sound packet; soundDir then keeps its
        // previous value.
        val soundPackage =
            UserAvatarConfigMananger.inst().userAvatarConfig?.soundPacket ?: return
        soundDir =
            DownResManager.inst()
                .getSoundCompleteDir(soundPackage.id ?: "", soundPackage.md5 ?: "")

        // On success the parsed bean gets the packet's id and md5 before serialization, so
        // mSoundConfigStr carries them. On failure the buckets stay empty.
        voiceStore.parseSoundJson(soundPackage) { isSuc, str ->
            if (isSuc) {
                val bean = Json.fromJson(str, LSoundBean::class.java)
                bean.id = soundPackage.id
                bean.md5 = soundPackage.md5
                mSoundConfigStr = Json.toJson(bean)
                //预处理声音
                preProcessSoundList(bean.sound_list)
            } else {
                Log.e(TAG, "声音资源解析失败")
                ExToast.makeText("声音资源解析失败").show()
            }
        }
    }

    /**
     * The player is created lazily, and playComplete is registered only at that point, so it is
     * registered once. Returns false for an empty path or while a clip is playing, so overlapping
     * touches are dropped, not queued.
     */
    fun playSound(soundPath: String): Boolean {
        if (xAudioPlayer == null) {
            xAudioPlayer = XAudioPlayer()
            xAudioPlayer?.completionSubject?.addObserver(playComplete)
        }
        if (Check.isEmpty(soundPath)) return false
        if (xAudioPlayer?.isPlaying == true) return false
        xAudioPlayer?.reset()
        // The clip path is soundDir + "/" + soundPath; for example "voice/hi.mp3" under soundDir
        // "/x" plays "/x/voice/hi.mp3".
        xAudioPlayer?.play(soundDir + "/" + soundPath, false)

        //说话动作
        if (!Check.isEmpty(mMySpeakMotions))
            // Speak motions run on track 1 so that endSound can stop just them when playback
            // completes.
            Hulua.getInstance().live2DManager.startMotion(
                mEngineModelId, mMySpeakMotions, 1
            )
        return true
    }

    /**
     * Kept as a property so the same function instance can be removed from completionSubject in
     * onDestroy.
     */
    private val playComplete: (Int) -> Unit = {
        endSound()
    }

    private fun endSound() {
        Hulua.getInstance().live2DManager.stopMotion(mEngineModelId, 1) //删除说话动作
        Hulua.getInstance().live2DManager.startMotion(mEngineModelId, mMySpeakResetMotion)   //重置说话动作
    }

    //开始播放动作
    fun playMotion() {
        // Starts a random idle motion immediately and zeroes the counter, so the auto-play task
        // waits another five runs before the next one.
        if (!Check.isEmpty(mMyMotions)) {
            Hulua.getInstance().live2DManager.startMotion(
                mEngineModelId, mEngineHomeDirPath + mMyMotions.random().motionId, 0
            )
            motionCountDown = 0
        }
    }

    fun playPose(posIndex: Int) {
        // Index 0 means the reset pose, and 1..size maps to mMyPose[index - 1]. With 3 poses,
        // playPose(3) uses mMyPose[2] and playPose(4) returns. Index 0 is ignored when there is no
        // reset pose, which leaves posIndex unchanged.
        if (posIndex < 0 || posIndex > mMyPose.size) return
        if (posIndex == 0) {
            if (Check.isEmpty(mPoseReset)) return
            this.posIndex = posIndex
            Hulua.getInstance().live2DManager.setExpression(mEngineModelId, mPoseReset)
        } else {
            this.posIndex = posIndex
            Hulua.getInstance().live2DManager.setExpression(
                mEngineModelId,
                mEngineHomeDirPath + mMyPose[posIndex - 1].poseId
            )
        }
    }

    //随机获取一个触摸配置
    fun pickOneTouchSoundBean(): LSound? {
        // The hour comes from characters 8 and 9 of DateUtil.now()'s string form. Hours 1–7 and
        // 19–23 pick night, 13–17 pm and 9–11 am, while 0, 8, 12 and 18 fall through to common;
        // for example hour 10 picks am. An empty chosen bucket returns null with no fallback to
        // another bucket.
        val hour = DateUtil.now().toString().substring(8, 10).toInt()
        if (hour in 1..7 || hour in 19..23) {
            if (Check.isEmpty(nightTouchSound)) return null
            return nightTouchSound.random()
        } else if (hour in 13..17) {
            if (Check.isEmpty(pmTouchSound)) return null
            return pmTouchSound.random()
        } else if (hour in 9..11) {
            if (Check.isEmpty(amTouchSound)) return null
            return amTouchSound.random()
        } else {
            if (Check.isEmpty(commonTouchSound)) return null
            return commonTouchSound.random()
        }
    }

    //预处理声音列表
    private fun preProcessSoundList(list: List<LSound>) {
        // Only the exact windows 08:00–12:00, 12:00–18:00 and 18:00–08:00 go to am, pm and night;
        // any other start/end pair goes to common.
        for (item in list) {
            if (item.startTime.equals("08:00") && item.endTime.equals("12:00")) {
                amTouchSound.add(item)
            } else if (item.startTime.equals("12:00") && item.endTime.equals("18:00")) {
                pmTouchSound.add(item)
            } else if (item.startTime.equals("18:00") && item.endTime.equals("08:00")) {
                nightTouchSound.add(item)
            } else {
                commonTouchSound.add(item)
            }
        }
    }

    fun init(textureSavedView: Live2dTextureView) {
        // Opacity follows isShowBackground. Every touch on the view is consumed, so touches do not
        // pass to views beneath it.
        textureSavedView.setOpaque(isShowBackground)
        initAutoPlayMotion()
        if (textureSavedView.visibility == View.GONE) {
            textureSavedView.visibility = View.VISIBLE
        }
        curTextureSavedView = textureSavedView
        // Consume every touch on the view
        textureSavedView.setOnTouchListener { _, _ -> true }
        // A reused view that already has a listener and a live texture is drawn at once. Otherwise
        // a listener is installed that draws when the texture becomes available.
        if (textureSavedView.surfaceTextureListener != null && textureSavedView.surfaceTexture != null) {
            LLog.log(TAG, "drawSurfaceTexture 1")
            drawSurfaceTexture(textureSavedView.surfaceTexture, avatarViewAction)
        } else {
            textureSavedView.surfaceTextureListener =
                object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int,
                    ) {
                        LLog.log(TAG, "drawSurfaceTexture 2")
                        drawSurfaceTexture(surface, avatarViewAction)
                    }

                    override fun onSurfaceTextureSizeChanged(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int,
                    ) {

                    }

                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        // Only the current view's texture releases mSurface, so destroying a stale
                        // view leaves the active surface alone. Returning true lets the
                        // TextureView release the SurfaceTexture itself.
                        if (curTextureSavedView?.surfaceTexture == surface && mSurface != null) {
                            HuluaManager.getInstance().surfaceDestroyed(mSurface)
                            mSurface!!.release()
                            mSurface = null
                        }
                        return true
                    }

                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                    }
                }
        }
    }

    /**
     * Stops when checkEnviroment fails. Prefers the view's own surface over wrapping the texture.
     * An existing model is just reported. Otherwise the default effect is activated once the lua
     * script exists, while fetchData is called without waiting for that.
     */
    fun drawSurfaceTexture(surface: SurfaceTexture, avatarViewAction: AvatarViewAction) {
        val activity = avatarViewAction.getOwnerActivity()
        if (!avatarViewAction.checkEnviroment()) {
            return
        }
        mSurface = curTextureSavedView?.surface ?: Surface(surface)
        HuluaManager.getInstance().surfaceCreated(mSurface)
        HuluaManager.getInstance().resumeHuluaThread()

        if (mEngineModelId != -1) {
            avatarViewAction.finishCreateModel(mEngineModelId, mEngineConfigStr, mEngineSuitId)
        } else {
            checkLuaScript {
                Hulua.getInstance()
                    .activateEffectDefault(Constants.DEFAULT_EFFECT, true) //激活DefaultEffect效果
            }

            avatarViewAction.fetchData {
                // The fetch completes asynchronously, so the owner activity is checked again
                // before any model work.
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    return@fetchData
                } else {
                    // An empty engineConfigStr means nothing is cached, so the model pack is
                    // downloaded. Otherwise the cached string is rendered directly and reported.
                    if (Check.isEmpty(it.engineConfigStr)) {
                        switchEngineModel(
                            context, it.id, it.url, it.md5
                        )
                    } else {
                        renderAvatarWithConfigStr(it.engineConfigStr!!)
                        avatarViewAction.finishCreateModel(
                            mEngineModelId, mEngineConfigStr, mEngineSuitId
                        )
                    }
                }
            }
        }
    }

    /**
     * Stops the timer, hides the model, detaches the surface, pauses the engine thread and audio,
     * and clears interception. It also resets the expression if a pose was played, keeping
     * posIndex for onResume.
     */
    fun onPause() {
        LLog.log(TAG, "onPause id = $mEngineModelId")
        motionCountDownProgress?.stop()
        Hulua.getInstance().live2DManager.showModel(mEngineModelId, false)
        HuluaManager.getInstance().surfaceDestroyed(curTextureSavedView?.surface)
        HuluaManager.getInstance().pauseHuluaThread()
        xAudioPlayer?.pause()
        Hulua.getInstance().live2DManager.startMotion(mEngineModelId, mMySpeakResetMotion)//删除说话动作
        try {
            Hulua.getInstance().setIntercepted(null)
        } catch (e: HuluaException) {
            e.printStackTrace()
        }
        if (posIndex != -1 && !Check.isEmpty(mPoseReset)) {
            Hulua.getInstance().live2DManager.setExpression(mEngineModelId, mPoseReset)
        }
    }


    /**
     * Rebinds the given view, reattaches its surface, resumes the thread, routes interception to
     * the view, shows the model, restarts the timer with a zero count and replays the last pose.
     */
    fun onResume(textureSavedView: Live2dTextureView) {
        curTextureSavedView = textureSavedView
        LLog.log(TAG, "onResume id = $mEngineModelId")
        curTextureSavedView?.resume()
        HuluaManager.getInstance().surfaceCreated(textureSavedView.surface)
        HuluaManager.getInstance().resumeHuluaThread()
        try {
            Hulua.getInstance().setIntercepted(curTextureSavedView)
        } catch (e: HuluaException) {
            e.printStackTrace()
        }
        Hulua.getInstance().live2DManager.showModel(mEngineModelId, true)
        Hulua.getInstance().live2DManager.setMode(mEngineModelId, 1)
        motionCountDownProgress?.start()
        motionCountDown = 0
        if (posIndex != -1) {
            playPose(posIndex)
        }
    }

    fun releaseView(view: Live2dTextureView?) {
        LLog.log(TAG, "release view")
        // For the current view, the engine surface is destroyed and released before the view's own
        // surface. Any other view, or null, only has its own surface released, which leaves the
        // current binding intact.
        if (curTextureSavedView == view) {
            if (mSurface != null) {
                HuluaManager.getInstance().surfaceDestroyed(mSurface)
                mSurface!!.release()
                mSurface = null
            }
            curTextureSavedView?.releaseSurface()
            curTextureSavedView = null
        } else {
            view?.releaseSurface()
        }
    }

    /**
     * Releases the model before the player and the view; mEngineModelId is not reset afterwards.
     */
    fun onDestroy(view: Live2dTextureView?) {
        LLog.log(TAG, "onDestroy id = $mEngineModelId")
        Hulua.getInstance().live2DManager.releaseModel(mEngineModelId)
        xAudioPlayer?.release()
        xAudioPlayer?.completionSubject?.removeObserver(playComplete)
        releaseView(view)
    }

    fun resetMotionCount() {
        motionCountDown = 0
    }


    /**
     * Downloads the config pack and reads and parses AvatarConfig.json on IO. On Main it fills in
     * home, the voice flag and suit id, builds the motion lists, creates the new model and only
     * then releases the old one. The callback runs on every exit path, and download progress goes
     * to progressEvent.
     */
    fun switchEngineModel(
        activity: Activity?,
        id: String,
        url: String,
        md5: String,
        callback: () -> Unit = {}
    ) {
        // The callback runs when the activity is finishing, when the file is empty or cannot be
        // parsed, when the download fails and after success. This lets callers dismiss their loading dialog.
        DownResManager.inst().downUserAvatarConfig(id, url, md5, { isSuc, _ ->
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                callback()
                return@downUserAvatarConfig
            }
            if (isSuc) {
                val path =
                    DownResManager.inst().getUserAvatarConfigCompleteDir(id, md5) + "AvatarConfig.json"
                CoroutineUtil.onExecuteByIO {
                    val file = readJson(path)
                    if (Check.isEmpty(file)) {
                        callback()
                        return@onExecuteByIO
                    }
                    val lEngineResource = parseEngineResource(file) ?: run {
                        callback()
                        return@onExecuteByIO
                    }
                    // The activity is checked again on Main because it may have finished while the
                    // file was read.
                    withContext(Dispatchers.Main) {
                        if (activity == null || activity.isFinishing || activity.isDestroyed) {
                            callback()
                            return@withContext
                        }
                        // home is set to the download directory, replacing any value from the
                        // file, so every motion and pose path resolves under it.
                        lEngineResource.home =
                            DownResManager.inst().getUserAvatarConfigCompleteDir(id, md5)
                        lEngineResource.isVoiceOpenOnDesktop =
                            L.getPreferenceComponent().isVoiceSwitchOnDesktop()
                        lEngineResource.suitId = id
                        initMotionAndExpressRes(lEngineResource)
                        val configStr = Json.toJson(lEngineResource)
                        // The old id is captured before it is overwritten, so the old model is
                        // released only after the new model and its background are set.
                        val oldModelId = mEngineModelId
                        mEngineModelId =
                            Hulua.getInstance().live2DManager.createModel(configStr)
                        mEngineSuitId = id
                        mEngineConfigStr = configStr
                        mEngineHomeDirPath = lEngineResource.home ?: ""
                        avatarViewAction.finishCreateModel(
                            mEngineModelId, configStr, id
                        )
                        Hulua.getInstance().live2DManager.setBackground(
                            mEngineModelId,
                            if (isShowBackground) mEngineHomeDirPath + lEngineResource.background else ""
                        )//默认背景图
                        Hulua.getInstance().live2DManager.releaseModel(oldModelId)
                        callback()
                    }
                }
            } else {
                ExToast.makeText("获取资源失败", 2).show()
                callback()
            }
        }, {
            progressEvent.onNext(Pair(id, it))
        })
    }

    /**
     * "speak" motions go to the speak list and "speak#reset" becomes the reset motion, while other
     * types containing "speak" are dropped and the rest are idle. For example, types speak,
     * speak#reset, speak_loop and idle go to the list, the reset, nowhere and mMyMotions. Poses
     * whose type contains "reset" set mPoseReset. The reset motion and mPoseReset are not cleared
     * first, so earlier values stay when a new config has none.
     */
    fun initMotionAndExpressRes(lEngineResource: LEngineResource) {
        mMyMotions.clear()
        mMySpeakMotions.clear()
        for (motion in lEngineResource.motions) {
            if (motion.type.equals("speak")) {
                mMySpeakMotions.add(lEngineResource.home + motion.motionId)
            } else if (motion.type.equals("speak#reset")) {
                mMySpeakResetMotion = lEngineResource.home + motion.motionId
            } else if (!motion.type.contains("speak")) {
                mMyMotions.add(motion)
            }
        }
        mMyPose.clear()
        val poses = lEngineResource.poses
        if (poses != null) {
            for (pose in poses) {
                if (pose.type?.contains("reset") == true) {
                    mPoseReset = lEngineResource.home + pose.poseId
                } else {
                    mMyPose.add(pose)
                }
            }
        }
    }


    fun switchEngineModelWhenLogin() {
        val loadingDialog = LoadingDialog(context, "切换形象中...")
        // The dialog cannot be cancelled. It is dismissed when no config comes back, when its packs
        // cannot be downloaded, or in the switchEngineModel callback.
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setCancelable(false)
        DialogUtil.showDialog(loadingDialog)
        // On success the config is stored in the manager and in preferences as JSON, then its
        // packs are downloaded before the model is switched.
        SyncResManager.inst().getUserAvatarConfigLogin(L.getUid(), fun(config) {
            if (config == null) {
                if (!context.isFinishing && !context.isDestroyed) {
                    ExToast.makeText("获取远程资源失败", 2).show()
                }
                DialogUtil.dismissDialog(loadingDialog)
            } else {
                UserAvatarConfigMananger.inst().userAvatarConfig = config
                L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(config))
                DownResManager.inst().initDownRes(config) { isSucc ->
                    if (!isSucc) {
                        ExToast.makeText("获取资源失败", 2).show()
                        DialogUtil.dismissDialog(loadingDialog)
                        return@initDownRes
                    }
                    // Sounds are parsed before the model switch, so soundDir and the buckets match
                    // the new config.
                    parseSoundPacket()
                    switchEngineModel(
                        context,
                        config.model?.id ?: "",
                        config.model?.url ?: "",
                        config.model?.md5 ?: ""
                    ) {
                        // The particle is applied only after the switch callback, which runs on
                        // every switchEngineModel exit path, including failures.
                        setParticleConfig(config.particle)
                        DialogUtil.dismissDialog(loadingDialog)
                    }
                }
            }
        })
    }

    fun renderAvatarWithConfigStr(engineConfigStr: String) {
        val dialog = LoadingDialog(context, "切换形象中...")
        DialogUtil.showDialog(dialog)
        // Runs synchronously on the caller's thread. The new model is created before the old one
        // is released, and the dialog is shown and dismissed within this call.
        val newAvatarId = Hulua.getInstance().live2DManager.createModel(engineConfigStr)
        val lEngineResource = Json.fromJson(engineConfigStr, LEngineResource::class.java)
        Hulua.getInstance().live2DManager.releaseModel(mEngineModelId)
        //换模型
        mEngineModelId = newAvatarId
        //保存当前engineConfigStr
        mEngineConfigStr = engineConfigStr
        //home
        mEngineHomeDirPath = lEngineResource.home ?: ""
        // home and suitId come from the parsed string and become empty when it has none.
        mEngineSuitId = lEngineResource.suitId ?: ""
        //资源初始化
        initMotionAndExpressRes(lEngineResource)
        //背景图
        Hulua.getInstance().live2DManager.setBackground(
            mEngineModelId,
            if (isShowBackground) mEngineHomeDirPath + lEngineResource.background else ""
        )
        // Only a MainActivity owner records the current model id, config and suit id in
        // UserAvatarConfigMananger.
        if (context is MainActivity) {
            UserAvatarConfigMananger.inst().curAvatarEngineModelId = mEngineModelId
            UserAvatarConfigMananger.inst().curAvatarEngineConfigStr = mEngineConfigStr
            UserAvatarConfigMananger.inst().curAvatarSuitId = lEngineResource.suitId ?: ""
        }
        DialogUtil.dismissDialog(dialog)
    }
}
