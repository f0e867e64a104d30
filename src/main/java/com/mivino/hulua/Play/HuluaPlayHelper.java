/*
 * Wraps a native player engine behind one long handle, created from directories and arguments
 * fixed at build time. The Builder requires both directories to be non-empty and turns a null
 * extra argument into an empty string, then the private constructor leaves the instance waiting
 * for init. A handle of 0 means no native side exists. init creates it once, every other public
 * method logs and returns while it is 0, and release frees it and sets it back to 0, so init may
 * run again afterwards.
 */
package com.mivino.hulua.Play;

import android.text.TextUtils;
import android.view.Surface;

import com.mivino.hulua.HuluaException;
import com.mivino.hulua.HuluaExceptionType;
import com.mivino.hulua.LogUtil;

public class HuluaPlayHelper {
    /**
     * Set only by the Builder and passed unchanged to nativeInit, together with builtInDir and
     * extraArgs.
     */
    private String workDir;
    private String builtInDir;

    private String extraArgs;

    /**
     * Native object address returned by nativeInit; 0 means not yet created or already released,
     * and every public lifecycle method checks it.
     */
    private long nativeHandle;

    private HuluaPlayHelper() {
    }

    public void init(long context) {
        if (nativeHandle != 0) {
            LogUtil.logError("HuluaPlayHelper: init: but the mNativePlayHelper has been created !!!");
            return;
        }
        // A second init with no release in between is stopped above, so an existing native object
        // is never overwritten.
        nativeHandle = nativeInit(context, workDir, builtInDir, extraArgs);
    }

    public void surfaceCreated(Surface surface) {
        if (nativeHandle == 0) {
            LogUtil.logError("HuluaPlayHelper: surfaceCreated: but the mNativePlayHelper is not created yet !!!");
            return;
        }
        // The surface's hashCode serves as its id, so surfaceDestroyed must receive the same
        // Surface object for the native side to see a matching id.
        nativeSurfaceCreated(nativeHandle, surface, surface.hashCode());
    }

    public void surfaceDestroyed(Surface surface) {
        if (nativeHandle == 0) {
            LogUtil.logError("HuluaPlayHelper: surfaceDestroyed: but the mNativePlayHelper is not created yet !!!");
            return;
        }
        nativeSurfaceDestroyed(nativeHandle, surface.hashCode());
    }

    public void startEngine() {
        if (nativeHandle == 0) {
            LogUtil.logError("HuluaPlayHelper: startEngine: but the mNativePlayHelper is not created yet !!!");
            return;
        }
        nativeStartEngine(nativeHandle);
    }

    public void stopEngine() {
        if (nativeHandle == 0) {
            LogUtil.logError("HuluaPlayHelper: stopEngine: but the mNativePlayHelper is not created yet !!!");
            return;
        }
        nativeStopEngine(nativeHandle);
    }

    public void release() {
        if (nativeHandle == 0) {
            LogUtil.logError("HuluaPlayHelper: release: but the mNativeUserData is not created yet !!!");
            return;
        }
        nativeRelease(nativeHandle);
        // Resetting to 0 turns later calls into logged no-ops and lets init build a fresh native
        // object.
        nativeHandle = 0;
    }

    native long nativeInit(long context, String runtimWorkDir, String runtimBuiltInDir, String extraArgs);

    native void nativeSurfaceCreated(long userData, Surface surface, int id);

    native void nativeSurfaceDestroyed(long userData, int id);

    native void nativeStartEngine(long userData);

    native void nativeStopEngine(long userData);

    native void nativeRelease(long userData);

    public static class Builder {
        private String runtimeWorkDir;
        private String runtimeBuiltInDir;

        private String extraArgs;

        public Builder setRuntimeWorkDir(String runtimeWorkDir) {
            this.runtimeWorkDir = runtimeWorkDir;
            return this;
        }

        public Builder setRuntimeBuiltInDir(String runtimeBuiltInDir) {
            this.runtimeBuiltInDir = runtimeBuiltInDir;
            return this;
        }

        public Builder setExtraArgs(String extraArgs) {
            this.extraArgs = extraArgs;
            return this;
        }

        /**
         * Throws when either directory is null or empty; extraArgs is optional.
         */
        public HuluaPlayHelper build() throws HuluaException {
            if (TextUtils.isEmpty(runtimeWorkDir) || TextUtils.isEmpty(runtimeBuiltInDir)) {
                LogUtil.logError("HuluaThread: build: invalid runtimeWorkDir or mRuntimBuiltInDir !!!");
                throw new HuluaException(HuluaExceptionType.INVALID_HULUA_THREAD_CONFIGURATION);
            }
            HuluaPlayHelper playHelper = new HuluaPlayHelper();
            playHelper.workDir = runtimeWorkDir;
            playHelper.builtInDir = runtimeBuiltInDir;
            playHelper.extraArgs = extraArgs == null ? "" : extraArgs;
            return playHelper;
        }
    }
}
