// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which cannot be had here. It behaves as on
// a device without the QQ app: login and share report IUiListener.onError, never success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Reports on the main thread that QQ is missing, as the SDK reports its results. */
    private static void reportQQMissing(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ is not installed on this device", null));
            }
        });
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        reportQQMissing(listener);
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportQQMissing(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportQQMissing(listener);
    }

    /**
     * Hands a result the QQ app sent back to the listener. No QQ activity is ever started here, so
     * no result belongs to this SDK: false, and the listener hears nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void releaseResource() {
    }
}
