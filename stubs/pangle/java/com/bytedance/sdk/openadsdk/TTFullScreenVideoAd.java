// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded full-screen video ad; it can be shown once. */
public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
