// Stand-in for the Weibo SDK (com.sina.weibo.sdk.WbSdk), which cannot be had here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Holds the app's Weibo registration once install has run. */
public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** True once install has been given the app's key. */
    public static boolean isInstalled() {
        return authInfo != null;
    }
}
