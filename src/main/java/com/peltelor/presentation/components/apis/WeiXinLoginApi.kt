/*
 * Calls two WeiXin endpoints: one exchanges a code for an access token, the other fetches user
 * info with a token and an openid. Replies are parsed directly, without BaseResponse. The paths
 * have no leading "/", so they resolve relative to the base URL's path.
 */
package com.peltelor.presentation.components.apis

import com.peltelor.presentation.model.response.LWeiXinLogin
import com.peltelor.presentation.model.response.LWeiXinUserInfo

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Query

interface WeiXinLoginApi{
    @GET("sns/userinfo")
    fun getWeiXinUserInfo(
        @Query("access_token") access_token:String,
        @Query("openid") openid: String
    ): Deferred<LWeiXinUserInfo>

    @GET("sns/oauth2/access_token")
    fun getWeiXinAccessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): Deferred<LWeiXinLogin>

}
