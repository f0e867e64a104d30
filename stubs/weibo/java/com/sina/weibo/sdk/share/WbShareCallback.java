// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareCallback), which cannot be had here.
package com.sina.weibo.sdk.share;

/** Receives the outcome of a Weibo share from WbShareHandler.doResultIntent. */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
