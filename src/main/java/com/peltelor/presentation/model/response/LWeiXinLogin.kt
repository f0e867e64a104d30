package com.peltelor.presentation.model.response

/**
 * WeChat's reply to the OAuth2 code exchange (sns/oauth2/access_token).
 */
data class LWeiXinLogin(
    var access_token: String = "",
    var openid: String = ""
)
