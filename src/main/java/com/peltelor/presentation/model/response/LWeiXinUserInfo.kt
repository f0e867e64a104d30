package com.peltelor.presentation.model.response

/**
 * WeChat's profile reply (sns/userinfo); sex is 1 male, 2 female, 0 unknown.
 */
data class LWeiXinUserInfo(
    var openid: String? = null,
    var unionid: String? = null,
    var nickname: String? = null,
    var headimgurl: String? = null,
    var sex: Int = 0,
    var city: String? = null,
    var country: String? = null,
    var province: String? = null
)
