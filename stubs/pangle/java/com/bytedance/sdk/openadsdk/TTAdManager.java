// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.TTAdManager), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry to the ad SDK, from TTAdSdk.getAdManager. */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
