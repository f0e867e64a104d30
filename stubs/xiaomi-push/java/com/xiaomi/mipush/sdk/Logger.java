// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.Logger), which cannot be had here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Sends the push SDK's log lines to the app's logger, once one is set. */
public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (logger != null) {
            logger.setTag("MiPush");
        }
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
