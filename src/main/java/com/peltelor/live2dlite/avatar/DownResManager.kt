/*
 * Downloads zipped resource packets (avatar config, sound, particle) that are keyed by id and md5,
 * and unzips each into a staging directory `<root>/<id>/<md5>/`. After a successful unzip it moves
 * that directory to `<root>/<id>/<md5>_true/`, and the existence of that directory is what marks a
 * packet as finished. The single-packet methods return early when the complete directory already
 * exists; otherwise they run downRes inside LCoroutine and report success only if the complete
 * directory exists afterwards. initDownRes starts one IO job per missing packet, joins them all,
 * and succeeds only when all three complete directories exist.
 */
package com.peltelor.live2dlite.avatar

import android.util.Log
import com.peltelor.live2dlite.general.App
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.Constants
import com.peltelor.presentation.utils.CoroutineUtil
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.DownloadUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.StringUtil
import com.peltelor.presentation.utils.ZipUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import okhttp3.Request
import java.io.File

//资源下载相关

class DownResManager {
    /**
     * Log tag used by the LLog and Log calls below.
     */
    val TAG = "DownResManager"

    /**
     * Staging directory the archive is downloaded and unzipped into, e.g. id "a1", md5 "m" gives
     * USER_AVATAR_ROOT + USER_AVATAR_DIR + "a1/m/"; it is only renamed to the complete form after
     * a successful unzip.
     */
    internal fun getUserAvatarConfigDownloadDir(id: String, md5: String): String {
        return Constants.USER_AVATAR_ROOT + Constants.USER_AVATAR_DIR + "$id/$md5/"
    }

    internal fun getSoundDownloadDir(id: String, md5: String): String {
        return Constants.SOUND_ROOT + "$id/$md5/"
    }

    internal fun getParticleDownloadDir(id: String, md5: String): String {
        return Constants.PARTICLE_ROOT + "$id/$md5/"
    }

    /**
     * Same path as the staging directory plus a "_true" suffix, e.g. "a1/m_true/"; every download
     * method treats its existence as proof that the packet is fully present.
     */
    fun getUserAvatarConfigCompleteDir(id: String, md5: String): String {
        return Constants.USER_AVATAR_ROOT + Constants.USER_AVATAR_DIR + "$id/${md5}_true/"
    }

    fun getSoundCompleteDir(id: String, md5: String): String {
        return Constants.SOUND_ROOT + "$id/${md5}_true/"
    }

    fun getParticleCompleteDir(id: String, md5: String): String {
        return Constants.PARTICLE_ROOT + "$id/${md5}_true/"
    }

    /**
     * Path of ParticleConfig.json inside the complete particle directory; it is only valid after
     * downParticlePacket or initDownRes has moved the unzipped packet there.
     */
    fun getParticleCompleteConfig(id: String, md5: String): String {
        return Constants.PARTICLE_ROOT + "$id/${md5}_true/" + "ParticleConfig.json"
    }

    fun getParticleAnimationConfig(id: String, md5: String): String {
        return Constants.PARTICLE_ROOT + "$id/${md5}_true/" + "touch.json"
    }

    /**
     * Unlike the directory getters, this returns the images folder without a trailing slash.
     */
    fun getParticleAnimationImgs(id: String, md5: String): String {
        return Constants.PARTICLE_ROOT + "$id/${md5}_true/" + "images"
    }

    /**
     * Returns silently when id, url or md5 is empty, so callBack never fires in that case; a
     * complete directory already on disk is reported as success with "bit catch".
     */
    fun downSoundPacket(id: String, url: String, md5: String, callBack: (Boolean, String) -> Unit) {
        if (Check.isEmpty(id) || Check.isEmpty(url) || Check.isEmpty(md5))
            return

        if (FileHelper.exists(getSoundCompleteDir(id, md5))) { // 已完成下载直接回调
            callBack(true, "bit catch")
            return
        }

        // 初始化目录
        FileHelper.createDir(Constants.SOUND_ROOT + "$id/")
        // downRes runs inside the coroutine block; its downInfo moves staging to complete only
        // when the unzip succeeded, so the existence check that follows decides between onSuccess
        // and onError.
        LCoroutine
            .from {
                downRes(url, getSoundDownloadDir(id, md5), downInfo = { isSucc, msg: String ->
                    LLog.log(TAG, "isSucc : $isSucc; msg = $msg")
                    if (isSucc)
                        FileHelper.move(getSoundDownloadDir(id, md5), getSoundCompleteDir(id, md5))
                })
                // null goes to onError: the download failed and left no complete directory
                if (FileHelper.exists(getSoundCompleteDir(id, md5))) 1 else null
            }
            .onSuccess {
                callBack(true, "succ")
            }
            .onError { _, msg ->
                callBack(false, msg)
                // Re-creates the id-level parent directory after the failure has been reported, so
                // it exists for a later attempt.
                FileHelper.createDir(Constants.SOUND_ROOT + "$id/")
            }.execute()
    }

    fun downParticlePacket(
        id: String,
        url: String,
        md5: String,
        callBack: (isSucc: Boolean, msg: String) -> Unit
    ) {
        // Unlike the sound and avatar variants, empty input is reported as success with the
        // message "id is null" instead of being dropped silently.
        if (Check.isEmpty(id) || Check.isEmpty(url) || Check.isEmpty(md5))
            return callBack(true, "id is null")

        if (FileHelper.exists(getParticleCompleteDir(id, md5))) { // 已完成下载直接回调
            callBack(true, "bit catch")
            return
        }

        FileHelper.createDir(Constants.PARTICLE_ROOT + "$id/")
        LCoroutine
            .from {
                downRes(url, getParticleDownloadDir(id, md5), downInfo = { isSucc, msg: String ->
                    LLog.log(TAG, "isSucc : $isSucc; msg = $msg")
                    if (isSucc)
                        FileHelper.move(
                            getParticleDownloadDir(id, md5),
                            getParticleCompleteDir(id, md5)
                        )
                })
                // null goes to onError: the download failed and left no complete directory
                if (FileHelper.exists(getParticleCompleteDir(id, md5))) 1 else null
            }
            .onSuccess {
                callBack(true, "succ")
            }
            .onError { _, msg ->
                callBack(false, msg)
                FileHelper.createDir(Constants.PARTICLE_ROOT + "$id/")
            }.execute()
    }

    fun downUserAvatarConfig(
        id: String,
        url: String,
        md5: String,
        callBack: (Boolean, String) -> Unit,
        progressCallBack: (progress: Int) -> Unit = {}
    ) {
        // Empty id, url or md5 returns without invoking either callback.
        if (Check.isEmpty(id) || Check.isEmpty(url) || Check.isEmpty(md5))
            return

        // The cache check here also requires AvatarConfig.json inside the complete directory,
        // while the check after downloading only looks at the directory itself.
        if (FileHelper.exists(getUserAvatarConfigCompleteDir(id, md5)) &&
            FileHelper.exists(getUserAvatarConfigCompleteDir(id, md5) + "AvatarConfig.json")
        ) {// 已完成下载直接回调
            callBack(true, "bit catch")
            // Progress is forced to 100 on a cache hit, after the result callback has already run.
            progressCallBack(100)
            return
        }

        // 初始化目录
        FileHelper.createDir(Constants.USER_AVATAR_ROOT + Constants.USER_AVATAR_DIR + "$id/")
        LCoroutine
            .from {
                // Progress is forwarded through downRes, which throttles intermediate values but
                // always passes 100 through.
                downRes(url, getUserAvatarConfigDownloadDir(id, md5),
                    downInfo = { isSucc, msg ->
                        if (isSucc)
                            FileHelper.move(
                                getUserAvatarConfigDownloadDir(id, md5),
                                getUserAvatarConfigCompleteDir(id, md5)
                            )
                        Log.i(TAG, "isSucc : $isSucc; msg = $msg")
                    }, progressCallBack = {
                        progressCallBack(it)
                    })
                // null goes to onError: the download failed and left no complete directory
                if (FileHelper.exists(getUserAvatarConfigCompleteDir(id, md5))) 1 else null
            }
            .onSuccess {
                callBack(true, "succ")
            }
            .onError { _, msg ->
                callBack(false, msg)
                FileHelper.createDir(Constants.USER_AVATAR_ROOT + Constants.USER_AVATAR_DIR + "$id/")
            }.execute()
    }

    /**
     * All nine id/url/md5 fields of model, soundPacket and particle must be non-empty; otherwise
     * an error dialog is shown whose action calls App.exit(), and initDownloadFinishCall is never
     * invoked.
     */
    fun initDownRes(config: LUserAvatarConfig, initDownloadFinishCall: (isSucc: Boolean) -> Unit) {
        if (Check.isEmpty(config.model?.id) || Check.isEmpty(config.model?.md5)
            || Check.isEmpty(config.model?.url)
            || Check.isEmpty(config.soundPacket?.id) || Check.isEmpty(config.soundPacket?.url)
            || Check.isEmpty(config.soundPacket?.md5)
            || Check.isEmpty(config.particle?.url) || Check.isEmpty(config.particle?.md5)
            || Check.isEmpty(config.particle?.id)
        ) {
            //回调退出
            DialogUtil.showRequestErrorDialog {
                App.exit()
            }
            return
        }

        // Holds one Job for each packet whose complete directory is missing, so it ends up with
        // zero to three entries.
        val taskJobList = mutableListOf<Job>()

        // Packets whose complete directory already exists are skipped entirely and never
        // re-downloaded, even if their contents changed on disk.
        if (!FileHelper.exists(getUserAvatarConfigCompleteDir(config.model!!.id!!, config.model!!.md5!!))) {
            FileHelper.createDir(Constants.USER_AVATAR_ROOT + Constants.USER_AVATAR_DIR + config.model!!.id!! + "/")
            // Each packet is downloaded in its own IO job, and the failure handler passed with it
            // logs the throwable and its suppressed exceptions.
            taskJobList.add(
                CoroutineUtil.onExecuteByIOWithHandle(call = {
                    downRes(
                        url = config.model!!.url!!,
                        path = getUserAvatarConfigDownloadDir(
                            config.model!!.id!!,
                            config.model!!.md5!!
                        ),
                        downInfo = {isSucc, msg ->
                            if (isSucc)
                                FileHelper.move(
                                    getUserAvatarConfigDownloadDir(
                                        config.model!!.id!!,
                                        config.model!!.md5!!
                                    ),
                                    getUserAvatarConfigCompleteDir(
                                        config.model!!.id!!,
                                        config.model!!.md5!!
                                    )
                                )
                            LLog.log(TAG, "isSucc : $isSucc; msg = $msg")
                        }
                    )
                }, handle = CoroutineExceptionHandler { _, throwable ->
                    LLog.log(
                        TAG,
                        "Caught $throwable with suppressed ${throwable.suppressed.contentToString()}"
                    )
                    // After an exception the avatar id directory is created again, leaving the
                    // staging path's parent in place.
                    FileHelper.createDir(
                        Constants.USER_AVATAR_ROOT +
                                Constants.USER_AVATAR_DIR + config.model!!.id!! + "/"
                    )
                })
            )
        }

        if (!FileHelper.exists(getSoundCompleteDir(config.soundPacket!!.id!!, config.soundPacket!!.md5!!))) {
            FileHelper.createDir(Constants.SOUND_ROOT + config.soundPacket!!.id!! + "/")
            taskJobList.add(
                CoroutineUtil.onExecuteByIOWithHandle(call = {
                    downRes(
                        url = config.soundPacket!!.url!!,
                        path = getSoundDownloadDir(
                            config.soundPacket!!.id!!,
                            config.soundPacket!!.md5!!
                        ),
                        downInfo = {isSucc, msg ->
                            LLog.log(TAG, "isSucc : $isSucc; msg = $msg")
                            if (isSucc)
                                FileHelper.move(
                                    getSoundDownloadDir(
                                        config.soundPacket!!.id!!,
                                        config.soundPacket!!.md5!!
                                    ),
                                    getSoundCompleteDir(
                                        config.soundPacket!!.id!!,
                                        config.soundPacket!!.md5!!
                                    )
                                )
                        }
                    )
                }, handle = CoroutineExceptionHandler { _, throwable ->
                    LLog.log(
                        TAG,
                        "Caught $throwable with suppressed ${throwable.suppressed.contentToString()}"
                    )
                    // Same recovery as the avatar job, applied to the sound id directory.
                    FileHelper.createDir(Constants.SOUND_ROOT + config.soundPacket!!.id!! + "/")
                })
            )
        }

        if (!FileHelper.exists(getParticleCompleteDir(config.particle!!.id!!, config.particle!!.md5!!))) {
            FileHelper.createDir(Constants.PARTICLE_ROOT + config.particle!!.id!! + "/")
            taskJobList.add(
                CoroutineUtil.onExecuteByIOWithHandle(call = {
                    downRes(
                        url = config.particle!!.url!!,
                        path = getParticleDownloadDir(
                            config.particle!!.id!!,
                            config.particle!!.md5!!
                        ),
                        downInfo = { isSucc, msg ->
                            LLog.log(TAG, "isSucc : $isSucc; msg = $msg")
                            if (isSucc)
                                FileHelper.move(
                                    getParticleDownloadDir(
                                        config.particle!!.id!!,
                                        config.particle!!.md5!!
                                    ), getParticleCompleteDir(
                                        config.particle!!.id!!,
                                        config.particle!!.md5!!
                                    )
                                )
                        }
                    )
                }, handle = CoroutineExceptionHandler { _, throwable ->
                    LLog.log(
                        TAG,
                        "Caught $throwable with suppressed ${throwable.suppressed.contentToString()}"
                    )
                    // Same recovery, applied to the particle id directory.
                    FileHelper.createDir(Constants.PARTICLE_ROOT + config.particle!!.id!! + "/")
                })
            )
        }

        // An empty list means all three complete directories already existed, so success is
        // reported at once without starting a coroutine.
        if (Check.isEmpty(taskJobList)) {
            initDownloadFinishCall(true)
            return
        }

        LCoroutine
            .from {
                // join returns once a job has completed, failed or been cancelled, so this waits
                // for every download whatever its outcome.
                taskJobList.forEach {
                    it.join()
                }
                // null goes to onError: a download failed and left no complete directory
                if (FileHelper.exists(getUserAvatarConfigCompleteDir(config.model!!.id!!, config.model!!.md5!!))
                    && FileHelper.exists(getSoundCompleteDir(config.soundPacket!!.id!!, config.soundPacket!!.md5!!))
                    && FileHelper.exists(getParticleCompleteDir(config.particle!!.id!!, config.particle!!.md5!!))) 1 else null
            }
            .onSuccess {
                initDownloadFinishCall(true)
            }
            .onError { _, _ ->
                initDownloadFinishCall(false)
            }
            .execute()
    }

    /**
     * Saves the archive under path using the part of the url given by StringUtil.afterFirstSlash,
     * unzips it into the same path, and deletes the archive afterwards. downInfo receives false on
     * a listener error or a thrown exception, and the unzip result when the listener reports the
     * end of the download.
     */
    fun downRes(
        url: String, path: String,
        downInfo: (isSucc: Boolean, msg: String) -> Unit = { _, _ -> },
        progressCallBack: (progress: Int) -> Unit = {}
    ) {
        // Timestamp of the last forwarded progress value; starting at 0 lets the first
        // intermediate value through.
        var time = 0L
        val zipFile =
            File(path, StringUtil.afterFirstSlash(url)).apply { FileHelper.deleteFile(absolutePath) }
        val request = Request.Builder().url(url).build()
        // Uses the shared HTTP client from the Retrofit component, so its interceptors and
        // timeouts apply to these downloads.
        val call = L.getRetrofitComponent().getHttpClient().newCall(request)
        try {
            DownloadUtil.downloadCall(call, zipFile, object : DownloadUtil.DownloadListener {
                override fun error(errorMsg: String) {
                    downInfo(false, "download error msg = $errorMsg")
                    // A failed download leaves no partial archive behind; the staging directory
                    // itself is not removed here.
                    FileHelper.deleteFile(zipFile.absolutePath)
                }

                override fun process(progress: Int) {
                    // 100 is always forwarded; other values pass at most once per more than 50 ms,
                    // e.g. emits at t=1000 and t=1060 but skips t=1030.
                    if (progress == 100) {
                        progressCallBack(progress)
                    } else if (System.currentTimeMillis() - time > 50) {
                        time = System.currentTimeMillis()
                        progressCallBack(progress)
                    }
                }

                override fun end() {
                    // The archive is deleted whether or not the unzip worked; only a true result
                    // leads callers to move staging to complete.
                    val unzipped = ZipUtil.unzip(zipFile.absolutePath, path)
                    FileHelper.deleteFile(zipFile.absolutePath)
                    downInfo(unzipped, if (unzipped) "download succ" else "unzip fail")
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown while starting the download are caught here; the reported text
            // uses e.cause, so it reads "null" when there is no cause.
            e.printStackTrace()
            FileHelper.deleteFile(zipFile.absolutePath)
            downInfo(false, "download exception msg = ${e.cause}")
        }
    }

    companion object {
        /**
         * Shared instance returned by inst(); because it is a var, inst() returns whatever
         * instance is currently assigned.
         */
        var downRes: DownResManager = DownResManager()

        fun inst(): DownResManager {
            return downRes
        }
    }
}
