/*
 * Static wrapper over one private SharedPreferences file that stores int, boolean and string
 * values. init must run before any get or put, because they use the shared prefs field directly;
 * later init calls keep the first instance. Reads return 0, false or an empty string when the key
 * is missing or holds another type. Writes go through apply, so they are stored asynchronously.
 */
package com.mivino.hulua.Setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivino.hulua.LogUtil;

public class PrefUtil {
    private final static String settingsName = "Hulua_Settings";
    private static SharedPreferences prefs;

    private final static int defaultInt = 0;
    private final static boolean defaultBoolean = false;

    public static void init(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        }
    }

    public static void putInt(String key, int value) {
        // Each put makes its own edit and commits it with apply, which returns before the value
        // reaches disk; later reads through the same prefs still see the new value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key) {
        int value = 0;
        try {
            value = prefs.getInt(key, defaultInt);
        } catch (ClassCastException exception) {
            exception.printStackTrace();
            LogUtil.logError("PrefUtil: getInt error !!!" + exception.toString());
        }
        return value;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        boolean value = defaultBoolean;
        try {
            value = prefs.getBoolean(key, defaultBoolean);
        } catch (ClassCastException exception) {
            exception.printStackTrace();
            LogUtil.logError("PrefUtil: getBoolean error !!!" + exception.toString());
        }
        return value;
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key) {
        String value = "";
        try {
            value = prefs.getString(key, value);
        } catch (ClassCastException exception) {
            exception.printStackTrace();
            LogUtil.logError("PrefUtil: getString error !!!" + exception.toString());
        }
        return value;
    }
}
