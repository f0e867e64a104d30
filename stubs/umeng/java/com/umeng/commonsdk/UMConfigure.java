// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): the served one fails bytecode
// verification on the JVM. The calls are accepted; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
