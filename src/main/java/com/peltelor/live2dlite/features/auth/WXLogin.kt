/*
 * Runs WeChat login for an activity and reports every outcome through dispatchResult. login()
 * sends an auth request tagged with a fresh random state. The constructor listens on the
 * "BaseResp" event stream, where WeChat's reply arrives. A reply whose state matches is exchanged
 * for an access token, then for the user profile, which is dispatched as success inside a WXExtra.
 * login() must run before the reply, because authState is set there.
 */
package com.peltelor.live2dlite.features.auth

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.peltelor.live2dlite.general.App
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.model.response.LWeiXinLogin
import com.peltelor.presentation.utils.Check
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.security.SecureRandom

class WXLogin(activity: Activity) : BaseLogin(activity) {
    private val TAG = "WXLogin"
    private var api: IWXAPI? = null
    /**
     * State of the pending request; it is cleared on each OK auth reply.
     */
    private var authState: String? = null

    /**
     * Gives 32 lowercase hex characters from 16 random bytes; for example, byte 0x0a becomes "0a".
     */
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Trades the authorization code for a token. On success it chains to getUserInfo; on error it
     * dispatches FAIL with the server message.
     */
    private fun requestLogin(code: String) {
        LCoroutine.from {
            L.getApiClientComponent().weixinLogin.getWeiXinAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code").await()
        }.onSuccess { t ->
            getUserInfo(t)
        }.onError { errCode, errMsg ->
            dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.FAIL, errMsg))
        }.execute()
    }

    /**
     * Fetches the profile using the token and openid from the previous step, then copies it into
     * WXExtra.
     */
    private fun getUserInfo(data: LWeiXinLogin) {
        LCoroutine.from {
            L.getApiClientComponent().weixinLogin.getWeiXinUserInfo(data.access_token, data.openid).await()
        }.onSuccess { t ->
            val extra = WXExtra()
            extra.openid = t.openid
            extra.unionid = t.unionid

            // An empty token is stored as an empty string rather than as the response's value.
            extra.accessToken = if (Check.isEmpty(data.access_token)) "" else data.access_token
            extra.name = t.nickname
            extra.iconurl = t.headimgurl
            extra.sex = t.sex.toString()
            extra.city = t.city
            extra.country = t.country
            extra.province = t.province

            dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.SUCCESS, "", extra))
        }.onError { code, msg ->
            dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.FAIL, msg))
        }.execute()
    }

    override fun login() {
        api = WXAPIFactory.createWXAPI(App.inst(), "YOUR_WECHAT_APP_ID", true)
        api?.registerApp("YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        val state = newAuthState()
        authState = state
        req.state = state
        // False means the request never reached WeChat, so FAIL is sent now, since no callback
        // will follow.
        if (!api!!.sendReq(req)) {
            dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.FAIL, "请检查是否安装微信？"))
        }
    }

    override fun detach() {
        api?.detach()
    }

    /**
     * The cast throws if the activity is not a LifecycleOwner.
     */
    init {
        (activity as LifecycleOwner).let { L.getEventComponent().getPublishSubject("BaseResp").observe(it, Observer<Any?> { t ->
            if (t is BaseResp) {//微信回调
                // Only an OK reply of type SendAuth.Resp moves the flow forward. Other OK replies
                // are ignored.
                when (t.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        if (t is SendAuth.Resp) {
                            // The state is cleared before comparing, so a repeated reply fails. A
                            // reply that arrives before any login() also fails, because expected
                            // is null.
                            val expected = authState
                            authState = null
                            if (expected != null && expected == t.state) {
                                requestLogin(t.code)//拿到code获取用户信息
                            } else {
                                dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.FAIL, ""))
                            }
                        }
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.CANCEL, ""))
                    }
                    else -> {
                        dispatchResult(LoginFactory.LOGIN_TYPE_WEIXIN, AuthResult(AuthResult.FAIL, ""))
                    }
                }
            }
        }) }
    }

    /**
     * Profile copied from the user-info response; sex holds the numeric value as text.
     */
    class WXExtra {
        var openid: String? = null
        var accessToken: String? = null
        var name: String? = null
        var iconurl: String? = null
        var sex: String? = null
        var unionid: String? = null
        var city: String? = null
        var country: String? = null
        var province: String? = null
    }
}
