// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler), which cannot be had here. It
// behaves as on a device without the Weibo app: a share comes back failed, never shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sends a message to Weibo. As with the Weibo app, the result comes back to the sharing activity
 * as a new intent (onNewIntent), which the activity hands to doResultIntent.
 */
public class WbShareHandler {
    /** Result codes carried by a result intent under EXTRA_RESULT. */
    static final int RESULT_OK = 0;
    static final int RESULT_CANCEL = 1;
    static final int RESULT_FAIL = 2;
    static final String EXTRA_RESULT = "_weibo_resp_errcode";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registers with the key WbSdk.install was given; false when install has not run. */
    public boolean registerApp() {
        return WbSdk.isInstalled();
    }

    /**
     * The Weibo app is missing, so nothing is posted: the activity gets back a result intent
     * saying the share failed, the way the Weibo app would return its answer.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent result = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_RESULT, RESULT_FAIL);
        activity.startActivity(result);
    }

    /** Reads a result intent and reports it; an intent that carries no Weibo result is ignored. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
