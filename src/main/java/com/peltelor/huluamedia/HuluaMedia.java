package com.peltelor.huluamedia;

import android.content.Context;

import com.mivino.hulua.LogUtil;

/**
 * The media side of the Hulua engine (its sound and text bridges run on the engine's native
 * libraries): init makes sure those libraries are loaded before the engine starts.
 */
public class HuluaMedia {

    public static void init(Context context) {
        if (!NativeLibsLoader.loadLibrary()) {
            LogUtil.logError("HuluaMedia: init: native libraries not loaded !!!");
        }
    }
}
