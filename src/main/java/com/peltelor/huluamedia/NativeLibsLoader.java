package com.peltelor.huluamedia;

import com.mivino.hulua.NativeLibraryLoader;

/**
 * Loads the engine's native libraries; the loading itself is NativeLibraryLoader's.
 */
public class NativeLibsLoader {

    public static boolean loadLibrary() {
        return NativeLibraryLoader.loadLibraries();
    }
}
