/*
 * Declares Retrofit endpoints for app-wide data: client config, version checks, notices,
 * activities, user reports, SMS, device upload and sound packs. Each method returns a Deferred of
 * BaseResponse, so a caller awaits it inside a coroutine and then reads the wrapped payload. No
 * method keeps state or depends on another. Paths start with "/", so Retrofit resolves them from
 * the host root of the configured base URL and drops any path segments that base URL has.
 */
package com.peltelor.presentation.components.apis

import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.DecoNewsNotice
import com.peltelor.presentation.model.response.LGlobalAppConfig
import com.peltelor.presentation.model.response.LNotiResult
import com.peltelor.presentation.model.response.LSoundDetailResult
import com.peltelor.presentation.model.response.LSoundListResult
import com.peltelor.presentation.model.response.LUpdateResponse
import com.peltelor.presentation.model.response.LVoiceTypeResult
import com.peltelor.presentation.model.response.NoticeDetails
import com.peltelor.presentation.model.response.NoticeUnread
import com.peltelor.presentation.model.response.OfficialActionBean
import com.peltelor.presentation.model.response.OfficialActionResult

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CommonApi {
    @GET(value = "/user/common/clientConfig")
    fun getClientConfig(): Deferred<BaseResponse<LGlobalAppConfig>>


    @GET("/misc/v1/appVersion")
    fun getAppVersion(@Query("type") type: Int): Deferred<BaseResponse<LUpdateResponse>>

    /**
     * All three values are required Ints, and Retrofit writes them into the URL in the order they
     * are declared, e.g. ?page=1&pageSize=20&type=0, with no range check.
     */
    @GET("/user/notice/list")
    fun getNoticeList(@Query("page") page: Int,
                      @Query("pageSize") pageSize: Int,@Query("type") type: Int): Deferred<BaseResponse<LNotiResult>>

    /**
     * Shares its path with getOfficialActivity, and only the HTTP method tells them apart: POST
     * here, GET there. The body is sent as the caller built it.
     */
    @POST("/user/activity/{activityId}")
    fun joinActivity(@Path("activityId") activityId: Int,
                     @Body body: RequestBody): Deferred<BaseResponse<Any>>

    /**
     * Although this is a POST, all three values go in the URL query string and no body is sent.
     * Retrofit URL-encodes evidenceImageUrl.
     */
    @POST("/user/inform/informUser")
    fun reportUser(@Query("criminal")criminal : Long,
                   @Query("reason") reason: Int,
                   @Query("evidenceImageUrl") evidenceImageUrl: String) : Deferred<BaseResponse<Any>>

    /**
     * When userId is null, Retrofit leaves the userId parameter out entirely rather than sending
     * an empty value.
     */
    @GET("/appres/avatar/sound/list")
    fun getSoundList(@Query("userId") userId: Long?): Deferred<BaseResponse<LSoundListResult>>


    @GET("/user/common/send/sms")
    fun sendSms(
        @Query("phone") phone: String
    ) : Deferred<BaseResponse<Any>>

    /**
     * The fixed headers mark the request and the expected reply as JSON, so the caller builds the
     * body with JSON content.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/user/device/upload")
    fun uploadDevice(@Body body : RequestBody): Deferred<BaseResponse<Any>>

    //获取用户未读消息总条数
    @GET("/user/notice/getUnreadTotal")
    fun getUnreadNoticeTotal() : Deferred<BaseResponse<NoticeUnread>>

    //获取通知消息详情
    @GET("/user/notice/get/{id}")
    fun getNoticeDetails(@Path(value = "id")id: Int) : Deferred<BaseResponse<NoticeDetails>>


    //获取指定的装扮列表
    @GET("/appres/avatar/sound/{packetId}")
    fun getSoundDetail(@Path(value = "packetId")packetId: String) : Deferred<BaseResponse<LSoundDetailResult>>



    //获取装扮模型上新角标
    @GET("/user/news/hint")
    fun getNewsHint() : Deferred<BaseResponse<DecoNewsNotice>>

    //获取官方活动
    @GET("/user/activity/{activityId}")
    fun getOfficialActivity(@Path(value = "activityId")activityId: Int) : Deferred<BaseResponse<OfficialActionBean>>

    //获取官方活动
    @GET("/user/activity/index")
    fun getOfficialActivityIndex() : Deferred<BaseResponse<OfficialActionResult>>


    //获取声音分类
    @GET("/appres/avatar/sound/typeList")
    fun getVoiceTypeList() : Deferred<BaseResponse<LVoiceTypeResult>>

}
