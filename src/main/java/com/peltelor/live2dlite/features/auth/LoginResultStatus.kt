/*
 * Possible outcomes of WeChat or QQ login: either a server login result, or the provider's profile
 * when a phone must be bound.
 */
package com.peltelor.live2dlite.features.auth

import com.peltelor.presentation.model.response.LLoginResult

sealed class LoginResultStatus {
    class WxLoginSucc(var loginResult: LLoginResult?) : LoginResultStatus()
    class QQLoginSucc(var loginResult: LLoginResult?) : LoginResultStatus()
    class WxNeedBindPhone(var wxInfo: WXLogin.WXExtra) : LoginResultStatus()
    class QQNeedBindPhone(var qqInfo: QQLogin.QQExtra) : LoginResultStatus()
}
