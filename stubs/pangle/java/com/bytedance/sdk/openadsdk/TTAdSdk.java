// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.TTAdSdk), which cannot be had here. Every load gets
// an ad; showing it is skipped (a full-screen video) or plays through without a reward (a reward
// video), unless a test has called setRewardGranted(true).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static volatile boolean initialized;
    private static volatile boolean rewardGranted;

    public static void init(Context context) {
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new AdNative();
            }
        };
    }

    /** For tests: whether an ad is watched to its end and a reward video grants its reward. False until a test says so. */
    public static void setRewardGranted(boolean granted) {
        rewardGranted = granted;
    }

    /** Ad callbacks come on the main thread. */
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static class AdNative implements TTAdNative {
        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        listener.onError(-1, "TTAdSdk.init has not run");
                        return;
                    }
                    listener.onFullScreenVideoAdLoad(new FullScreenAd());
                    listener.onFullScreenVideoCached();
                }
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        listener.onError(-1, "TTAdSdk.init has not run");
                        return;
                    }
                    listener.onRewardVideoAdLoad(new RewardAd(adSlot));
                    listener.onRewardVideoCached();
                }
            });
        }
    }

    /** An ad is shown once: later calls to show it do nothing. */
    private abstract static class Ad {
        private boolean shown;

        void showOnce(Runnable play) {
            if (shown) {
                return;
            }
            shown = true;
            post(play);
        }
    }

    private static class FullScreenAd extends Ad implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            showOnce(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                        if (rewardGranted) {
                            listener.onVideoComplete();
                        } else {
                            listener.onSkippedVideo();
                        }
                        listener.onAdClose();
                    }
                }
            });
        }
    }

    private static class RewardAd extends Ad implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /** The ad offers no app to download, so the download listener never hears anything. */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
            showOnce(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        boolean granted = rewardGranted;
                        listener.onAdShow();
                        listener.onVideoComplete();
                        listener.onRewardVerify(granted, granted ? slot.rewardAmount : 0,
                                slot.rewardName == null ? "" : slot.rewardName);
                        listener.onAdClose();
                    }
                }
            });
        }
    }
}
