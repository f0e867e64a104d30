/*
 * Holds one shared store that fetches voice packs from the common API and keeps them in observable
 * lists. loadVoicePackList publishes loading states on voicePackSubject and then fills
 * voicePackList. loadVoiceItemList fetches one pack's detail and has DownResManager download the
 * pack. Then parseSoundJson reads the pack's SoundConfig.json, and its sound list fills
 * voiceItemList. Each step runs through LCoroutine and reports through a callback, so
 * voiceItemList is reset only after fetch, download and parse all succeed.
 */
package com.peltelor.live2dlite.model.stores

import android.text.TextUtils
import android.util.Log

import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.features.arch.data.LoadingData
import com.peltelor.live2dlite.features.arch.data.ObservableArrayList
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.components.PublishSubject
import com.peltelor.presentation.model.response.LSound
import com.peltelor.presentation.model.response.LSoundBean
import com.peltelor.presentation.model.response.LSoundDetailBean
import com.peltelor.presentation.model.response.LSoundListBean
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.Json

import java.io.BufferedReader
import java.io.FileReader

//语音
class VoiceStore private constructor() {
    companion object{
        const val TAG = "VoiceStore"
        /**
         * The private constructor makes this the only instance, and create() returns it, so every
         * caller shares the same lists and subject.
         */
        val voiceStore = VoiceStore()
        fun create(): VoiceStore {
            return voiceStore
        }
    }

    var voicePackList = ObservableArrayList<LSoundListBean>()
    var voicePackSubject = PublishSubject<LoadingData>()

    /**
     * Holds the sounds of the last pack whose load fully succeeded; it is replaced, not appended
     * to.
     */
    var voiceItemList = ObservableArrayList<LSound>()


    fun loadVoicePackList(callBack: ((Boolean) -> Unit)){
        LCoroutine.from {
            // Every LoadingData this method publishes (loading, success or failure) gets the same
            // argument 1.
            val loadData = LoadingData.loadState(1)
            voicePackSubject.publish(loadData)
            // A blank uid is sent as null instead of being passed to toLong.
            L.getApiClientComponent().commonApi.getSoundList(
                if (TextUtils.isEmpty(L.getUid())) null else L.getUid().toLong()).await()
        }.onSuccess {
            val loadData = if (it.resultContent != null) LoadingData.successData(1)
                else LoadingData.failData(Throwable("result is null"), 1)
            voicePackSubject.publish(loadData)

            // callBack runs before voicePackList is reset, so code in the callback still sees the
            // previous list.
            callBack.invoke(it.resultContent != null)
            voicePackList.reset(it.resultContent?.list)
        }.onError { _, info ->
            val loadData = LoadingData.failData(Throwable(info), 1)
            voicePackSubject.publish(loadData)
            callBack.invoke(false)
        }.execute()
    }

    fun loadVoiceItemList(packetId: String,callBack: ((Boolean, LSoundDetailBean?) -> Unit)){
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getSoundDetail(packetId).await()
        }.onSuccess {
            // When the response carries no soundPacket, callBack gets false and a null bean.
            it.resultContent?.soundPacket?.let { bean ->
                DownResManager.inst().downSoundPacket(
                    id = bean.id ?: "",
                    url = bean.url ?: "",
                    md5 = bean.md5 ?: ""
                ) { isOk, msg ->
                    if (isOk) {
                        // Parsing reads from the directory DownResManager derives from the same id
                        // and md5 used for the download, so both calls must get the same
                        // fallbacks.
                        parseSoundJson(bean) { isParseOk, jsonStr ->
                            if (isParseOk) {
                                val jsonBean =
                                    Json.fromJson(jsonStr, LSoundBean::class.java)
                                // Replaces the whole list; on any earlier failure the list keeps
                                // its previous items.
                                voiceItemList.reset(jsonBean.sound_list)
                                callBack.invoke(true, bean)
                            } else {
                                Log.e(TAG, "资源解析失败")
                                callBack.invoke(false, bean)
                            }
                        }
                    } else {
                        Log.e(TAG, "资源下载失败")
                        callBack.invoke(false, bean)
                    }
                }
            } ?: callBack.invoke(false, null)
        }.onError { _, info ->
            Log.e(TAG, "接口请求失败 $info")
            // A failed request or a missing packet reports a null bean; later failures pass the bean.
            callBack.invoke(false, null)
        }.execute()
    }

    /**
     * 解析json
     * @param bean
     */
    fun parseSoundJson(bean: LSoundDetailBean, callBack: (Boolean, String) -> Unit) {
        LCoroutine.from {
            // The file name is appended directly, so for id "a" the path is
            // getSoundCompleteDir("a", md5) followed by "SoundConfig.json" with no separator added
            // here.
            val jsonPath = DownResManager.inst().getSoundCompleteDir(
                bean.id ?: "", bean.md5 ?: ""
            ) + "SoundConfig.json"
            FileHelper.read(BufferedReader(FileReader(jsonPath)))
        }.onSuccess {
            // On error the second argument carries the error info instead of JSON text, so callers
            // must check the Boolean first.
            callBack.invoke(true, it)
        }.onError { _, s ->
            callBack.invoke(false, s)
        }.execute()
    }

}
