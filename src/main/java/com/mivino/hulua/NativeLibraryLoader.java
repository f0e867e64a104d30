/*
 * Loads the engine's native library with System.loadLibrary at most once per successful attempt
 * and records the outcome in a static flag. JniHelper's native methods need that library loaded
 * before they are called, so loadLibraries should succeed first.
 */
package com.mivino.hulua;

import java.util.ArrayList;
import java.util.List;

public class NativeLibraryLoader {
    private static final String effectLibraryName = "effect";
    private static final String engineLibraryName = "HuluaEngine";
    private static List<String> libraryNames = new ArrayList<>();
    private static boolean loaded = false;

    static {
        // Only the engine library is put in the load list.
        libraryNames.add(engineLibraryName);
    }

    static boolean isLoaded() {
        return loaded;
    }

    public static boolean loadLibraries() {
        if (loaded) {
            return true;
        }

        boolean success = true;
        // Libraries load in list order and stop at the first failure. Catching Throwable also
        // covers UnsatisfiedLinkError.
        for (String libraryName : libraryNames) {
            try {
                System.loadLibrary(libraryName);
            } catch (Throwable t) {
                LogUtil.logError("Load native library" + libraryName + " failed : " + t.getMessage());
                success = false;
                break;
            }
        }

        if (success) {
            LogUtil.logInfo("Native libraries load success ...");
        }

        // On failure loaded stays false, so a later call retries the whole list.
        loaded = success;

        return loaded;
    }
}
