/*
 * Loads one full-screen video ad for the code id through the ad SDK and shows it in the current
 * activity as soon as it loads. init must run first, because it creates the TTAdNative from the
 * current activity and doAction dereferences that with !!. On a successful load, the ad is stored
 * and gets an interaction listener that records whether playback reached its end. When the ad
 * closes, that flag goes to callBack; a load error only shows a toast.
 */
package com.peltelor.live2dlite.features.ad

import android.content.Context
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.view.toast.ExToast
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class FullVideoAdController(var context: Context, var codeId: String) {
    val TAG = "full_video"

    /**
     * Replaced by each successful load.
     */
    var mttFullVideoAd: TTFullScreenVideoAd? = null

    private var mTTAdNative: TTAdNative? = null

    fun init(){
        // The loader is created once; with no current activity it stays null, and a later doAction
        // throws.
        if (mTTAdNative == null && L.getActivityMonitorComponent().currentActivity() != null) {
           val ttAdManager: TTAdManager? = TTAdManagerHolder.get()
           mTTAdNative = ttAdManager?.createAdNative(L.getActivityMonitorComponent().currentActivity())
        }
    }

    fun doAction(suitId: String, callBack: (Boolean) -> Unit){
        val adSlot = AdSlot.Builder()
            .setCodeId(
                codeId
            ) //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setOrientation(1) //期望视频的播放方向：竖屏
            .build()

        mTTAdNative!!.loadFullScreenVideoAd(adSlot, object: TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String) {

                // Code 40029 gets a fixed retry toast; any other code shows the SDK's own message.
                if (code == 40029) {
                    ExToast.makeText("广告加载失败，请重试..").show()
                }else {
                    ExToast.makeText(message).show()
                }
            }

            override fun onFullScreenVideoCached() {
                LLog.log(TAG, "onFullScreenVideoCached")
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                LLog.log(TAG, "onFullScreenVideoAdLoad")

                mttFullVideoAd = ad
                // This flag is local to this load and captured by the listener: onVideoComplete
                // sets it and onAdClose reads it, so a skipped or closed-early video reports
                // false.
                var videoComplete = false
                mttFullVideoAd?.setFullScreenVideoAdInteractionListener(
                    object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            LLog.log(TAG, "onAdShow")
                        }
                        override fun onAdVideoBarClick() {
                            LLog.log(TAG, "onAdVideoBarClick")
                        }
                        override fun onAdClose() {
                            // Reports whether the video was watched to its end; a load error never
                            // calls callBack.
                            callBack(videoComplete)
                            LLog.log(TAG, "FullVideoAd close")
                        }
                        override fun onVideoComplete() {
                            videoComplete = true
                            LLog.log(TAG, "onVideoComplete")
                        }

                        override fun onSkippedVideo() {
                            LLog.log(TAG, "onSkippedVideo")
                        }
                    })


                // With no current activity, the ad is kept in mttFullVideoAd but not shown, and
                // callBack is not called.
                val ac = L.getActivityMonitorComponent().currentActivity()
                if (ac != null){
                    mttFullVideoAd?.showFullScreenVideoAd(ac)
                }

            }

        })

    }

}
