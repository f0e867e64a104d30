/*
 * Keeps app-wide session and configuration state in one shared instance and wraps the related
 * server calls. Each request runs through LCoroutine and reports back through a callback from the
 * caller, so results arrive asynchronously rather than as return values. The token is held both in
 * memory and in the preference component: saveToken writes both, getToken and refreshToken read
 * them, and isTokenFresh uses the stored save time and lifetime to decide whether a refresh call
 * is needed. Some responses are cached for later reads: the global config, the invite code, the
 * new-user gift bean and the voice type list.
 */
package com.peltelor.presentation.model.apistore

import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.model.response.DecoNewsNotice
import com.peltelor.presentation.model.response.LAcceptInviteRequest
import com.peltelor.presentation.model.response.LCouponRequest
import com.peltelor.presentation.model.response.LGlobalAppConfig
import com.peltelor.presentation.model.response.LTokenBean
import com.peltelor.presentation.model.response.LUploadUserRequest
import com.peltelor.presentation.model.response.LVoiceType
import com.peltelor.presentation.model.response.NoticeUnread
import com.peltelor.presentation.model.response.OfficialActionBean
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.EncryptUtil
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.utils.StringUtil
import com.peltelor.presentation.view.toast.ExToast

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The constructor is private, so the companion's configApiStore is the only instance and all
 * callers share its cached fields.
 */
class ConfigStore private constructor() {

    // 新用户礼包
    var newUserGiftBean: OfficialActionBean? = null

    // the recharge package the one-yuan unlock buys; none is offered until it is set
    var oneUnlockGoodsId: String? = null



    /**
     * Set only by a successful requestAppGlobalConfig; it stays null after a failed request, so
     * the next getAppConfig tries the network again.
     */
    private var appConfig: LGlobalAppConfig? = null
    /**
     * Starts from the stored refreshToken in init, so a token saved in an earlier run is usable
     * before any refresh call.
     */
    private var mToken: String = ""
    /**
     * isTokenFresh reads the lifetime from the preference component, not from this field.
     */
    private var expiresIn: Long = -1

    init {
        expiresIn = L.getPreferenceComponent().expiresTime
        mToken = L.getPreferenceComponent().refreshToken
    }

    fun getToken(): String {
        // Falls back to the stored value when the in-memory token is empty.
        return if (Check.isEmpty(mToken)) L.getPreferenceComponent().refreshToken
        else mToken
    }

    fun getAppConfig(callBack: (LGlobalAppConfig?) -> Unit) {
        // Calls that arrive before the first response has been stored each start their own
        // request.
        if (appConfig != null) {
            callBack(appConfig)
        } else {
            requestAppGlobalConfig(callBack)
        }
    }


    /*
   *应用配置信息
   */
    fun requestAppGlobalConfig(callBack: (LGlobalAppConfig?) -> Unit = {}) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getClientConfig().await()
        }.onSuccess {
            appConfig = it.resultContent
            callBack(appConfig)
        }.onError(error = { _, _ -> callBack(null) }).execute(100000)
    }


    fun refreshToken(callBack: (Boolean) -> Unit) {
        // A fresh token alone is not enough; a stored refreshToken must also be present, or the
        // code goes on to the login check and the network call.
        if (isTokenFresh() && Check.isNotEmpty(L.getPreferenceComponent().refreshToken)) {
            callBack(true)
            return
        }
        if (!L.isLoggedIn()) {
            callBack(false)
            return
        }
        LCoroutine.from {
            L.getApiClientComponent().userApi.refreshToken().await()
        }.onSuccess {
            // A response without content reports false and leaves the stored token and its times
            // unchanged.
            if (it.resultContent == null) {
                callBack(false)
                return@onSuccess
            }
            saveToken(it.resultContent!!.token)
            callBack(true)
        }.onError(error = { _, _ -> callBack(false) }).execute()
    }

    private fun isTokenFresh(): Boolean {
        val preference = L.getPreferenceComponent()
        val timeDiff = System.currentTimeMillis() - preference.updateTokenTime
        val marginHours = 10
        // 60 × 60 × 10 × 1000 gives 36,000,000 ms, a ten-hour margin.
        val marginMs = 60 * 60 * marginHours * 1000
        // Example: with expiresTime 86,400 s the limit is 86,400,000 − 36,000,000 = 50,400,000 ms,
        // so the token counts as fresh for 14 hours after it was saved. Any lifetime of ten hours
        // or less, including the −1 default, never counts as fresh.
        return timeDiff < preference.expiresTime * 1000 - marginMs
    }

    /**
     * Memory and preferences are updated together, and updateTokenTime is the start point that
     * isTokenFresh measures from.
     */
    fun saveToken(tokenBean: LTokenBean) {
        expiresIn = tokenBean.expiresIn
        mToken = tokenBean.token
        L.getPreferenceComponent().expiresTime = expiresIn
        L.getPreferenceComponent().updateTokenTime = System.currentTimeMillis()
        L.getPreferenceComponent().refreshToken = mToken
    }


    private fun md5NoneEmpty(value: String): String {
        // An empty input stays empty rather than becoming the digest of an empty string, so a
        // missing IMEI is sent as an empty value.
        return if (Check.isEmpty(value)) "" else EncryptUtil.md5(value)
    }


    // 用户全局唯一凭据
    fun registerDevice() {
        LCoroutine.from {
            val deviceToken = L.getPreferenceComponent().pushToken
             var keys = DeviceUtils.getImeis()
            // Both IMEI slots are hashed before they leave the device; androidId and the MAC
            // address are sent without hashing.
            val imei = md5NoneEmpty(keys[0])
            val imeiId = md5NoneEmpty(keys[1])
            val androidId = DeviceUtils.getAndroidId()
            // Colons are stripped from the MAC address, and a null result is sent as an empty
            // string in the request body.
            val mac = (DeviceUtils.getMacAddress())?.replace(":", "")

            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(
                    LUploadUserRequest(
                        deviceType = 2,
                        deviceUuid = DeviceUtils.getDeviceId(),
                        deviceBrand = DeviceUtils.getDeviceBrandModel(),
                        deviceToken = deviceToken,
                        imei1 = imei,
                        imei2 = imeiId,
                        androidId = androidId,
                        mac = mac ?: ""
                    )
                )
            )
            L.getApiClientComponent().commonApi.uploadDevice(body).await()
        }.onSuccess {
        }.onError(error = { _, _ -> }).execute()
    }


    companion object {
        val configApiStore = ConfigStore()
        /**
         * Returns the same shared instance on every call.
         */
        fun create(): ConfigStore {
            return configApiStore
        }
    }

    fun getMyInviteCode(callBack: (String) -> Unit) {
        // A non-empty cached code answers at once without a network request.
        if (!Check.isEmpty(L.getPreferenceComponent().myInviteCode)) {
            callBack(L.getPreferenceComponent().myInviteCode)
            return
        }
        requestMyInviteCode(callBack)
    }

    //请求我的邀请码
    fun requestMyInviteCode(callBack: (String) -> Unit = {}) {
        // When L.isLoggedIn() is false the function returns without calling callBack at all.
        if (!L.isLoggedIn()) return
        LCoroutine.from {
            L.getApiClientComponent().userApi.myInviteCode()
                .await()
        }.onSuccess {
            it.resultContent?.let {
                if (!Check.isEmpty(it.inviteCode)) {
                    // Only a non-empty code is saved to the preference component, so an empty
                    // result triggers a new request next time.
                    callBack(it.inviteCode)
                    L.getPreferenceComponent().myInviteCode = it.inviteCode
                    return@onSuccess
                }
            }
            callBack("")
        }.onError(error = {_,_ ->
            callBack("")
        }).execute()
    }

    fun acceptInviteFromOther(inviteCode: String, callBack: () -> Unit) {
        LCoroutine.from {
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LAcceptInviteRequest(inviteCode))
            )
            L.getApiClientComponent().userApi.acceptInvite(body).await()
        }.onSuccess {
            // Success shows a fixed toast; a failure shows the server's message and does not call
            // callBack.
            ExToast.makeText("邀请码使用成功").show()
            callBack()
        }.onError(error = { _, msg -> ExToast.makeText(msg).show() }).execute()
    }

    //使用礼包码
    fun getCouponGift(couponCode: String, callBack: () -> Unit) {
        LCoroutine.from {
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                Json.toJson(LCouponRequest(couponCode))
            )
            L.getApiClientComponent().userApi.useCoupon(body).await()
        }.onSuccess {
            // As with invite codes, callBack runs only on success and failures only produce a
            // toast.
            ExToast.makeText("兑换码使用成功").show()
            callBack()
        }.onError(error = { _, msg -> ExToast.makeText(msg).show() }).execute()
    }

    //消息未读红点信息
    fun getUnreadNotice(callback: (NoticeUnread?) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getUnreadNoticeTotal().await()
        }.onSuccess {
            // Errors are reported as null, the same value as a response without content.
            callback(it.resultContent)
        }.onError( error = { _, _ ->
            callback(null)
        }).execute()
    }

    // 新消息通知
    fun getDecoNewsNOtice(callback: (DecoNewsNotice?) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getNewsHint().await()
        }.onSuccess {
            callback(it.resultContent)
        }.onError( error = { _, _ ->
            callback(null)
        }).execute()
    }

    fun getOfficialAction(callBack: (OfficialActionBean?) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getOfficialActivityIndex().await()
        }.onSuccess {
            val list = it.resultContent?.list
            // Only the first activity in the list is passed on; with a missing or empty list
            // callBack is not called at all, and only an error yields null.
            if (list != null && list.size > 0) {
                callBack(list[0])
            }
        }.onError( error = { _, _ ->
            callBack(null)
        }).execute()
    }

    fun queryOfficialGift(activityId: Int, callBack: (Boolean) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getOfficialActivity(activityId).await()
        }.onSuccess {
            // Only the result for activity id 2 is kept in newUserGiftBean; other ids merely
            // report success.
            if (activityId == 2) {
                newUserGiftBean = it.resultContent
            }
            callBack(true)
        }.onError( error = { _, _ ->
            callBack(false)
        }).execute()
    }

    fun getOfficalGift(activityId: Int, type: Int, callBack: (Boolean) -> Unit) {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.joinActivity(activityId,StringUtil.toJsonBody("type",type)).await()
        }.onSuccess {
            // For activity id 2 the cached bean's status is set to 1 both here and on error code
            // −10602, yet that error case still reports false to callBack.
            if (activityId == 2) newUserGiftBean?.status = 1
            callBack(true)
        }.onError( error = { code, _  ->
            if (code == -10602) {
                // 已领取
                if (activityId == 2) newUserGiftBean?.status = 1
                ExToast.makeText("你已经领取过礼物了").show()
            } else {
                ExToast.makeText("领取失败!").show()
            }
            callBack(false)
        }).execute()
    }

    /**
     * Callers read this list directly; there is no callback, so it stays empty until
     * loadVoiceTypeList has succeeded.
     */
    var voiceTypeList = ArrayList<LVoiceType>()
    fun loadVoiceTypeList() {
        LCoroutine.from {
            L.getApiClientComponent().commonApi.getVoiceTypeList().await()
        }.onSuccess {
            // The list is replaced only when the response carries one, so a missing list or an
            // error keeps the previous entries.
            it.resultContent?.list?.let {
                voiceTypeList.clear()
                voiceTypeList.addAll(it)
            }
        }.onError(error = { _, _ -> }).execute()
    }

    fun resetConfig() {
        // Only the gift bean is cleared; the token, app config, invite code and voice list are
        // kept.
        newUserGiftBean = null
    }

}
