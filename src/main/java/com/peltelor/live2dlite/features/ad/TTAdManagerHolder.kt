package com.peltelor.live2dlite.features.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Holds the ad SDK: init starts it once, and get hands out its manager, null until init has run.
 */
object TTAdManagerHolder {
    private var initialized = false

    fun init(context: Context) {
        if (!initialized) {
            TTAdSdk.init(context.applicationContext)
            initialized = true
        }
    }

    fun get(): TTAdManager? = if (initialized) TTAdSdk.getAdManager() else null
}
