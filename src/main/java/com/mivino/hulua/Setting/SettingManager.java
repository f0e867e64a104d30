/*
 * Lazy singleton with no state; the holder class creates the instance on the first getInstance
 * call.
 */
package com.mivino.hulua.Setting;

public class SettingManager {
    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        static SettingManager instance = new SettingManager();
    }
}
