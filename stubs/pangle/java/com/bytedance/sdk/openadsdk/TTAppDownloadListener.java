// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.TTAppDownloadListener), which cannot be had here.
package com.bytedance.sdk.openadsdk;

/** Progress of an app download an ad starts. */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
