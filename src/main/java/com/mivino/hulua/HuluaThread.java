/*
 * Java side of a native render thread. The Builder validates directories, frame rate and render
 * size, and start passes them to native code and keeps the returned handle. The other control
 * methods forward that handle to native calls. A zero handle means not started, so every control
 * method checks it first and logs instead of calling native code. Native code calls back into the
 * private ByNative methods, which pass context, texture and update events on to the optional
 * Listener.
 */
package com.mivino.hulua;

import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Keep;

@Keep
public class HuluaThread {

    @Keep
    private void onContextCreateByNative(long handle) {
        // The listener is optional; with none set, native events are dropped.
        if (mListener != null) {
            mListener.onContextCreate(handle);
        }
    }

    @Keep
    private void onContextDestroyByNative(long handle) {
        if (mListener != null) {
            mListener.onContextDestroy(handle);
        }
    }

    @Keep
    private void onTextureChangeByNative(long handle, int textureId, int version) {
        if (mListener != null) {
            mListener.onTextureChange(handle, textureId, version);
        }
    }

    @Keep
    private void onUpdateByNative() {
        if (mListener != null) {
            mListener.onUpdate();
        }
    }

    public interface Listener {
        void onContextCreate(long handle);

        void onContextDestroy(long handle);

        void onTextureChange(long handle, int textureId, int version);

        void onUpdate();
    }

    private static final int DEFAULT_FPS = 30;

    private static final int DEFAULT_RENDER_WIDTH = 480;

    private static final int DEFAULT_RENDER_HEIGHT = 640;

    private HuluaThread() {

    }

    /**
     * Zero means not running: the handle starts at zero, a failed nativeStart leaves it at zero,
     * and stop resets it to zero.
     */
    private long mNativeHandle;

    private int mFPS;

    private String mRuntimeWorkDir;

    private String mRuntimeBuiltInDir;

    private String mEditorBuiltInDir;

    private int mRenderWidth;

    private int mRenderHeight;

    private boolean mUseSurfaceSize;

    private Listener mListener;

    /**
     * Returns true when nativeStart gives back a non-zero handle, after which the other control
     * methods forward calls to native code.
     */
    public boolean start() {
        mNativeHandle = nativeStart(mRuntimeWorkDir, mRuntimeBuiltInDir, mEditorBuiltInDir, mFPS, mRenderWidth, mRenderHeight, mUseSurfaceSize);
        if (mNativeHandle == 0) {
            LogUtil.logError("HuluaThread: start fail !!!");
        }

        return mNativeHandle != 0;
    }

    public void pause() {
        if (!ensureStart()) {
            return;
        }

        nativePause(mNativeHandle);
    }

    public void resume() {
        if (!ensureStart()) {
            return;
        }

        nativeResume(mNativeHandle);
    }

    public void stop() {
        if (!ensureStart()) {
            return;
        }

        nativeStop(mNativeHandle);
        // Cleared after stopping, so later calls log and return instead of using the stopped
        // handle, and start can begin a new run.
        mNativeHandle = 0;
    }

    public void surfaceCreated(Surface surface) {
        if (!ensureStart()) {
            return;
        }

        // A null surface is logged and ignored rather than passed to native code.
        if (surface == null) {
            LogUtil.logError("HuluaThread: surfaceCreated: surface is null !!!");
            return;
        }

        // surfaceDestroyed passes hashCode the same way, so both calls for one Surface carry the
        // same int.
        nativeSurfaceCreated(mNativeHandle, surface, surface.hashCode());
    }

    public void surfaceDestroyed(Surface surface) {
        if (!ensureStart()) {
            return;
        }

        if (surface == null) {
            LogUtil.logError("HuluaThread: surfaceCreated: surface is null !!!");
            return;
        }

        nativeSurfaceDestroyed(mNativeHandle, surface, surface.hashCode());
    }

    public void startEngine() {
        if (!ensureStart()) {
            return;
        }

        nativeStartEngine(mNativeHandle);
    }

    public void stopEngine() {
        if (!ensureStart()) {
            return;
        }

        nativeStopEngine(mNativeHandle);
    }

    /**
     * Shared guard for every control method. It only logs and reports, and the caller decides to
     * return.
     */
    private boolean ensureStart() {
        if (mNativeHandle == 0) {
            LogUtil.logError("HuluaThread: ensure start fail !!!");
        }

        return mNativeHandle != 0;
    }

    /**
     * Returns 0 on failure, which start treats as not started.
     */
    private native long nativeStart(String runtimeWorkDir, String runtimeBuiltInDir, String editorBuiltInDir, int fps, int renderWidth, int renderHeight, boolean useSurfaceSize);

    private native void nativePause(long handle);

    private native void nativeResume(long handle);

    private native void nativeStop(long handle);

    private native void nativeSurfaceCreated(long handle, Surface surface, int hashCode);

    private native void nativeSurfaceDestroyed(long handle, Surface surface, int hashCode);

    private native void nativeStartEngine(long handle);

    private native void nativeStopEngine(long handle);

    /**
     * Defaults are 30 fps and a 480x640 render size with useSurfaceSize true. Each setter returns
     * the builder so calls can be chained.
     */
    public static class Builder {

        private String runtimeWorkDir;

        private String runtimeBuiltInDir;

        private String editorBuiltInDir;

        private int fps = DEFAULT_FPS;

        private int renderWidth = DEFAULT_RENDER_WIDTH;

        private int renderHeight = DEFAULT_RENDER_HEIGHT;

        private boolean useSurfaceSize = true;

        private Listener listener;

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRuntimeWorkDir(String runtimeWorkDir) {
            this.runtimeWorkDir = runtimeWorkDir;
            return this;
        }

        public Builder setRuntimeBuiltInDir(String runtimeBuiltInDir) {
            this.runtimeBuiltInDir = runtimeBuiltInDir;
            return this;
        }

        public Builder setEditorBuiltInDir(String editorBuiltInDir) {
            this.editorBuiltInDir = editorBuiltInDir;
            return this;
        }

        public Builder setRenderSize(int width, int height) {
            this.renderWidth = width;
            this.renderHeight = height;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setUseSurfaceSize(boolean useSurfaceSize) {
            this.useSurfaceSize = useSurfaceSize;
            return this;
        }

        /**
         * For example, setFps(0) or setRenderSize(480, 0) throws
         * INVALID_HULUA_THREAD_CONFIGURATION, and so does an empty or null runtime work or builtin
         * dir. The editor dir may be left unset and becomes an empty string.
         */
        public HuluaThread build() throws HuluaException {

            if (fps <= 0) {
                LogUtil.logError("HuluaThread: build: invalid fps " + fps);
                throw new HuluaException(HuluaExceptionType.INVALID_HULUA_THREAD_CONFIGURATION);
            }

            if (TextUtils.isEmpty(runtimeWorkDir) || TextUtils.isEmpty(runtimeBuiltInDir)) {
                LogUtil.logError("HuluaThread: build: invalid runtimeWorkDir or mRuntimBuiltInDir !!!");
                throw new HuluaException(HuluaExceptionType.INVALID_HULUA_THREAD_CONFIGURATION);
            }

            if (renderWidth <= 0 || renderHeight <= 0) {
                LogUtil.logError("HuluaThread: build: invalid mRenderWidth or mRenderHeight !!!");
                throw new HuluaException(HuluaExceptionType.INVALID_HULUA_THREAD_CONFIGURATION);
            }

            HuluaThread ret = new HuluaThread();
            ret.mRuntimeWorkDir = runtimeWorkDir;
            ret.mRuntimeBuiltInDir = runtimeBuiltInDir;
            ret.mEditorBuiltInDir = editorBuiltInDir != null ? editorBuiltInDir : "";
            ret.mFPS = fps;
            ret.mRenderWidth = renderWidth;
            ret.mRenderHeight = renderHeight;
            ret.mUseSurfaceSize = useSurfaceSize;
            // A null listener is stored as is; the callbacks check for it.
            ret.mListener = listener;
            return ret;
        }
    }
}
