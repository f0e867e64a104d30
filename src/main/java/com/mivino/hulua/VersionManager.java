/*
 * Reads the engine's current and minimum versions through JniHelper and stores the current one in
 * preferences under "version". loadSavedVersion returns what the last saveVersion stored. The
 * single instance comes from a holder class, created on first getInstance.
 */
package com.mivino.hulua;

import com.mivino.hulua.Setting.PrefUtil;

public class VersionManager {
    private static final String VERSION_KEY = "version";

    private VersionManager() {
    }

    public int loadSavedVersion() {
        return PrefUtil.getInt(VERSION_KEY);
    }

    public void saveVersion() {
        // Saves the version the loaded native library reports, so it needs the library already
        // loaded.
        PrefUtil.putInt(VERSION_KEY, getVersion());
    }

    public static VersionManager getInstance() {
        return Holder.INSTANCE;
    }

    public int getVersion() {
        return JniHelper.getVersion();
    }

    public int getMinVersion() {
        return JniHelper.getMinVersion();
    }

    private static class Holder {
        static VersionManager INSTANCE = new VersionManager();
    }
}
