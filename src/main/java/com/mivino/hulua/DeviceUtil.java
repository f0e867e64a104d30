/*
 * Returns the device's model name as the Android build reports it.
 */
package com.mivino.hulua;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
