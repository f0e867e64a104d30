// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.TTAdConstant), which cannot be had here.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    /** Where in the app an ad is shown. */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
