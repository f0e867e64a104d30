/*
 * Thin static wrappers over android.util.Log. The two-argument forms take the caller's tag, and
 * the one-argument forms log under the fixed TAG so SDK messages can be filtered by one name.
 * Debug logging exists only in the tagged form.
 */
package com.mivino.hulua;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Hulua_Android_SDK";

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
