/*
 * Loads the user's avatar configuration, pre-downloads its resources, and keeps the configuration
 * saved in preferences. Online, it fetches the config over the network, stores it and persists it
 * as JSON. Offline, it falls back to that saved JSON. Either route ends in preDownRes, which
 * reports success through downResFinishEvent. Failures go through retryRequesRes, which offers
 * exit or a delayed retry of the step that failed.
 */
package com.peltelor.live2dlite.avatar

import android.app.Activity
import com.peltelor.live2dlite.general.App
import com.peltelor.presentation.components.EventSubject
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.response.LParticleBean
import com.peltelor.presentation.model.response.LSoundDetailBean
import com.peltelor.presentation.model.response.LUserAvatarConfig
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.CoroutineUtil
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.view.toast.ExToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UserAvatarConfigMananger private constructor(){

    private var TEST = false

    companion object{
        /**
         * Created eagerly with the companion and returned by inst(), so the config, event and
         * retry counter are shared by every caller.
         */
        private val avatarConfig = UserAvatarConfigMananger()
        fun inst() = avatarConfig
    }

    var userAvatarConfig: LUserAvatarConfig? = null

    private val TAG = "UserAvatarConfig"

    /**
     * Receives 1 only after the resource pre-download reports success.
     */
    var downResFinishEvent =  EventSubject<Int>()

    var curAvatarEngineModelId = -1
    var curAvatarEngineConfigStr = ""
    public var curAvatarSuitId = ""
    public var curAvatarParticleId = ""

    fun loadUserAvatarConfig(activity:Activity){
        // Offline, only the saved preferences copy is tried; if it is missing or unparsable, the
        // retry re-runs this whole method, so the network check happens again.
        if(!L.getNetworkComponent().isAvailable()){
            if(!checkUserAvatarConfigCache()){
                DialogUtil.showNetworkErrorDialog(activity, "退出应用", {
                    App.exit()
                }, {
                    retryRequesRes {loadUserAvatarConfig(activity)}
                })
            }
        }else{
            // Online, the saved copy is ignored; logged-in and guest fetches both end in
            // initUserAvatarData.
            if(L.isLoggedIn()){
                SyncResManager.inst().getUserAvatarConfigLogin(L.getUid()){
                    initUserAvatarData(activity,it)
                }
            }else{
                SyncResManager.inst().getUserAvatarConfigUnLogin(){
                    initUserAvatarData(activity,it)
                }
            }
        }

    }

    /**
     * Returns true only when the stored JSON parses to a non-null config, and that case also
     * starts the pre-download. A parse exception counts as no cache.
     */
    private fun checkUserAvatarConfigCache():Boolean{
        if(Check.isEmpty(L.getPreferenceComponent().getUserAvatarConfig())){
            return false
        }
        try{
            userAvatarConfig = Json.fromJson(L.getPreferenceComponent().getUserAvatarConfig(),LUserAvatarConfig::class.java)
            if(userAvatarConfig == null){
                return false
            }

            //开始预下载资源
            preDownRes()
        }catch (e:Exception){
            e.printStackTrace()
            return false
        }
        return true
    }

    private fun initUserAvatarData(activity:Activity,userAvatarConfig: LUserAvatarConfig?) {
        // A null config means the fetch failed, so the whole load is retried through the dialog.
        if(userAvatarConfig == null){
            ExToast.makeText("获取资源失败", 2).show()
            retryRequesRes {loadUserAvatarConfig(activity)}
            return
        }
        this.userAvatarConfig = userAvatarConfig
        // Saving here is what lets a later offline start succeed in checkUserAvatarConfigCache.
        L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(this.userAvatarConfig))
        //开始预下载资源
        preDownRes()
    }

    private fun preDownRes(){
        // Both callers set userAvatarConfig non-null just before this; listeners get 1 when
        // downloading finishes, and a failed download goes to the retry dialog.
        DownResManager.inst().initDownRes(userAvatarConfig!!){
            if (it) downResFinishEvent.onNext(1) else retryRequesRes { preDownRes() }
        }
    }

    /**
     * Changed only inside retryRequesRes, so it keeps counting across separate failures.
     */
    internal var retryCount = 0

    internal fun retryRequesRes(reqFun:()->Unit){
        retryCount++
        LLog.log(TAG,"retryRequesRes retryCount = $retryCount")
        // On the fourth call the count reaches 4, so the toast shows and the count drops to 1; the
        // dialog then reads "1/3".
        if(retryCount > 3){
            ExToast.makeText("获取资源失败，请检查网络", 2).show()
            retryCount = 1
        }
        DialogUtil.showResourceLoadErrorDialog({
            App.exit()
        }, {
            ExToast.makeText("尝试重新请求资源：正在请求.. $retryCount/3 ", 3).show()
            // Waits 2 seconds off the main thread, then runs reqFun on Main, because it can show
            // dialogs and toasts.
            CoroutineUtil.onExecuteByIO {
                delay(2000)
                withContext(Dispatchers.Main){
                    reqFun.invoke()
                }
            }
        })
    }


    /**************************以下为外部引用资源只能，更新userConfig用的********************************/


    public fun updateUserConfig(item: LUserAvatarModel){
        // With no config loaded, the safe call assigns nothing, but the save below still runs.
        userAvatarConfig?.model = item
        L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(userAvatarConfig))
    }

    public fun updateUserConfig(bean: LSoundDetailBean?){
        // A null bean is ignored, so the saved sound packet stays unchanged.
        if(bean==null) return
        userAvatarConfig?.soundPacket = bean
        L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(userAvatarConfig))
    }

    public fun updateUserConfig(bean: LParticleBean?){
        if(bean==null) return
        userAvatarConfig?.particle = bean
        L.getPreferenceComponent().setUserAvatarConfig(Json.toJson(userAvatarConfig))
    }
}
