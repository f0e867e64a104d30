/*
 * Builds a reward slot for a suit, loads the reward video through the ad SDK and shows it in the
 * current activity once loaded. init has to create the TTAdNative first; doAction uses a safe
 * call, so without it nothing loads and callBack never runs. The slot carries the user id and the
 * suit id, with a fixed reward name and an amount of 1. Besides the interaction listener, a
 * download listener shows toasts for app downloads started from the ad, and its callbacks share
 * mHasShowDownloadActive.
 */
package com.peltelor.live2dlite.features.ad

import android.content.Context
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.model.response.LUnlockGoodsByAdRequest
import com.peltelor.presentation.utils.Json
import com.peltelor.presentation.view.toast.ExToast
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * Loads and shows one reward video for a suit. The result reaches the caller through
 * onRewardVerify, or as false when the video fails to load.
 */
class RewardVideoAdController(var context: Context, var codeId: String) {
    /**
     * Limits the downloading toast to one per download run: onDownloadActive sets this flag and
     * onIdle clears it.
     */
    var mHasShowDownloadActive = false
    /**
     * Holds the most recently loaded ad; each successful load replaces it.
     */
    var mttRewardVideoAd: TTRewardVideoAd? = null

    private var mTTAdNative: TTAdNative? = null

    fun init(){
        // The loader is created only once, and only while some activity is current; otherwise
        // mTTAdNative stays null.
        if (mTTAdNative == null && L.getActivityMonitorComponent().currentActivity() != null) {
           val ttAdManager: TTAdManager? = TTAdManagerHolder.get()
           mTTAdNative = ttAdManager?.createAdNative(L.getActivityMonitorComponent().currentActivity())
        }


    }

    /**
     * suitId goes into the slot's media extra as a JSON-serialized LUnlockGoodsByAdRequest, next
     * to L.getUid() as the user id. Closing the ad without a verify callback reports nothing,
     * because onAdClose only logs.
     */
    fun doAction(suitId: String, callBack: (Boolean) -> Unit){
        //创建广告请求参数AdSlot
        val adSlot =
            AdSlot.Builder().setCodeId(
                codeId
            ) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("套装") //奖励的名称
                .setRewardAmount(1)
                .setUserID(L.getUid())
                .setMediaExtra(Json.toJson(LUnlockGoodsByAdRequest(suitId)))
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build()


        // A load error is logged and reported to the caller as no reward.
        mTTAdNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                LLog.log("sun_ad", message)
                callBack(false)
            }

            override fun onRewardVideoCached() {
                LLog.log("sun_ad", "rewardVideoAd video cached")
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                LLog.log("sun_ad", "rewardVideoAd loaded")

                mttRewardVideoAd = ad
                mttRewardVideoAd?.setRewardAdInteractionListener(object: TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        LLog.log("sun_ad", "rewardVideoAd show")
                    }

                    override fun onAdVideoBarClick() {
                        LLog.log("sun_ad", "rewardVideoAd bar click")
                    }

                    override fun onAdClose() {
                        LLog.log("sun_ad", "rewardVideoAd close")
                    }

                    //视频播放完成回调
                    override fun onVideoComplete() {
                        LLog.log("sun_ad", "rewardVideoAd complete")
                    }

                    override fun onVideoError() {
                        LLog.log("sun_ad", "rewardVideoAd error")
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    override fun onRewardVerify(
                        rewardVerify: Boolean,
                        rewardAmount: Int,
                        rewardName: String
                    ) {
                        val logString = ("verify:" + rewardVerify + " amount:" + rewardAmount
                                + " name:" + rewardName)
                        LLog.log("sun_ad", logString)
                        // The SDK's verification flag is passed through unchanged, so an invalid
                        // reward reaches the caller as false.
                        callBack(rewardVerify)
                    }

                    override fun onSkippedVideo() {
                        LLog.log("sun_ad", "rewardVideoAd has onSkippedVideo")
                    }
                })
                mttRewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        // Clearing the flag lets the next active download show its toast again.
                        mHasShowDownloadActive = false
                    }

                    //下载进度
                    override fun onDownloadActive(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        // Progress arrives many times per download; for example, ticks at 10% and
                        // 20% give one toast, since the first tick sets the flag.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true
                            ExToast.makeText("下载中").show()
                            LLog.log("sun_ad", "下载中，点击下载区域暂停")
                        }
                    }

                    //下载暂停
                    override fun onDownloadPaused(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        // Unlike the progress toast, pause and failure toasts show on every
                        // callback.
                        ExToast.makeText("下载暂停").show()
                        LLog.log("sun_ad", "下载暂停，点击下载区域继续")
                    }

                    //下载失败
                    override fun onDownloadFailed(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        ExToast.makeText("下载失败，点击下载区域重新下载").show()
                        LLog.log("sun_ad", "下载失败，点击下载区域重新下载")
                    }

                    //下载完成
                    override fun onDownloadFinished(
                        totalBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        LLog.log("sun_ad", "下载完成")
                    }

                    //安装完成
                    override fun onInstalled(fileName: String, appName: String) {
                        ExToast.makeText("安装完成，点击下载区域打开").show()
                        LLog.log("sun_ad", "安装完成，点击下载区域打开")
                    }
                })


                val ac = L.getActivityMonitorComponent().currentActivity()
                if (ac != null){
                    // Uses the SDK's custom-scene constant with a fixed scene label; with no
                    // current activity, the ad is kept but not shown and callBack is not called.
                    mttRewardVideoAd?.showRewardVideoAd(ac, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                }
            }

        })
    }

}
