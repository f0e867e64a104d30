/*
 * Wraps the Hulua engine behind one instance per process. startHulua initializes the engine with a
 * configuration that points at bootstrap and builtin directories under the app's external files
 * directory and registers a single listener that passes messages on to others. startHuluaThread
 * builds and starts a 30 fps render thread and leaves it paused. Callers then forward surface
 * creation and destruction and drive resume, pause and stop through the same instance. Each thread
 * call is skipped while no thread exists.
 */
package com.peltelor.live2dlite.avatar.hulua;

import android.app.Application;
import android.util.Log;
import android.view.Surface;

import com.mivino.hulua.Configuration;
import com.mivino.hulua.Hulua;
import com.mivino.hulua.HuluaException;
import com.mivino.hulua.HuluaThread;
import com.mivino.hulua.LogUtil;
import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageListener;
import com.peltelor.live2dlite.general.App;
import com.peltelor.presentation.components.EventSubject;
import com.peltelor.presentation.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * description :hulua 引擎
 */
public class HuluaManager {
    /**
     * Null while no render thread exists: set by startHuluaThread and cleared on build failure,
     * start failure or stopHuluaThread, which is what makes the forwarding methods do nothing
     * before start or after stop.
     */
    private HuluaThread mHuluaThread;
    private volatile boolean isRecording = false;
    /**
     * Last texture handle reported by the thread listener's onTextureChange callback.
     */
    private long currentTexture;
    private int evenCounter = 0;

    private EventSubject<Integer> captureImgResultSub = new EventSubject<>();

    public EventSubject<Integer> getCaptureImgResultSub() {
        return captureImgResultSub;
    }

    private static final String EFFECT_SDK_LICENSE = "YOUR_EFFECT_SDK_LICENSE";

    private static final String TAG = "HuluaManager";
    /* xxx/android/data/.../HuluaBootstrap, HuluaBootstrap 是外部文件目录下的一个子文件夹名项 */
    public static final String HULUA_BOOTSTRAP_DIR = App.Companion.inst().getExternalFilesDir(null) + "/HuluaBootstrap";
    /**
     * Computed when the class is loaded, so the App instance must already exist by then.
     */
    public static final String HULUA_RUNTIME_BUILTIN_DIR = App.Companion.inst().getExternalFilesDir(null) + "/hulua/media/builtin";
    public static final String HULUA_RESOURCE_DIR = Constants.HULUA_RESOURCE_DIR;

    /**
     * The holder's static field is created when the holder class is first used, giving one lazily
     * built instance without explicit locking.
     */
    public static HuluaManager getInstance() {
        return Holder.sInstance;
    }

    /**
     * Passes each engine callback to the registered listeners in the order they were added; a
     * listener added twice is kept twice and receives every callback twice.
     */
    public static class RootHuluaMessageListener implements HuluaMessageListener {
        private List<HuluaMessageListener> mListeners = new ArrayList<>();

        void addListener(HuluaMessageListener listener) {
            mListeners.add(listener);
        }

        /**
         * ArrayList.remove drops only the first matching entry, so a listener added twice stays
         * registered once.
         */
        void removeListener(HuluaMessageListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void onMessagesBegin() {
            for (HuluaMessageListener l : mListeners) {
                l.onMessagesBegin();
            }
        }

        @Override
        public void onMessage(HuluaMessage msg) {
            for (HuluaMessageListener l : mListeners) {
                // The same message object is rewound before every listener, so each one gets it
                // from its starting position rather than where the previous listener left it.
                msg.rewind();
                l.onMessage(msg);
            }
        }

        @Override
        public void onMessagesEnd() {
            for (HuluaMessageListener l : mListeners) {
                l.onMessagesEnd();
            }
        }
    }

    /**
     * Handed to the engine configuration in startHulua, so listeners added before or after init
     * all receive messages through this one object.
     */
    private RootHuluaMessageListener mHuluaMessageListener = new RootHuluaMessageListener();

    public void addListener(HuluaMessageListener listener) {
        mHuluaMessageListener.addListener(listener);
    }

    public void removeListener(HuluaMessageListener listener) {
        mHuluaMessageListener.removeListener(listener);
    }

    /**
     * A second call while a thread exists only logs and returns. On success the engine is started
     * and then paused at once, so nothing renders until resumeHuluaThread is called.
     */
    public void startHuluaThread() {
        if (mHuluaThread != null) {
            LogUtil.logInfo("HuluaManager: start HuluaThread: already started !!!");
            return;
        }

        LogUtil.logInfo("HuluaManager: start HuluaThread");

        boolean ok = false;
        try {
            mHuluaThread = new HuluaThread.Builder()
                    .setRuntimeWorkDir(HULUA_RESOURCE_DIR)
                    .setListener(new HuluaThread.Listener() {
                        // mlLastTimeMS marks the start of the current 30-frame window and
                        // miFrameCount counts the updates in it.
                        private long mlLastTimeMS, mlCurTimeMS;
                        private int miFrameCount = 0;
                        private long startRecordTime = 0;

                        @Override
                        public void onContextCreate(long contextID) {
                            mlLastTimeMS = System.currentTimeMillis();
                        }

                        @Override
                        public void onContextDestroy(long contextID) {
                        }

                        @Override
                        public void onTextureChange(long textureID, int width, int height) {
                            currentTexture = textureID;
                        }

                        @Override
                        public void onUpdate() {

                            // Every 30 updates the rate is 30 frames over the elapsed milliseconds
                            // times 1000, that is 30000 / elapsed; for example 1000 ms gives 30.0.
                            // The count resets to 0 and then increments, so the next window also
                            // spans 30 updates.
                            if (miFrameCount == 30) {
                                mlCurTimeMS = System.currentTimeMillis();
                                Log.i(TAG, "onUpdate Render FPS = " + 30000.0f / (mlCurTimeMS - mlLastTimeMS));
                                mlLastTimeMS = mlCurTimeMS;
                                miFrameCount = 0;
                            }
                            miFrameCount++;
                        }
                    })
                    .setRuntimeBuiltInDir(HULUA_RUNTIME_BUILTIN_DIR)
                    .setFps(30)
                    .build();
        } catch (HuluaException e) {
            e.printStackTrace();
            LogUtil.logError("HuluaManager: HuluaThread build fail !!!");
            // The field is left null so a later call passes the guard and can try again.
            mHuluaThread = null;
            return;
        }

        ok = mHuluaThread.start();

        if (!ok) {
            LogUtil.logError("HuluaManager: HuluaThread start fail !!!");
        } else {
            mHuluaThread.startEngine();
            pauseHuluaThread();
        }

        // A thread that failed to start is dropped for the same reason, letting a later call
        // retry.
        if (!ok) {
            mHuluaThread = null;
        } else {
            LogUtil.logInfo("HuluaManager: start HuluaThread success ...");
        }
    }

    public void resumeHuluaThread() {
        if (mHuluaThread != null) {
            mHuluaThread.resume();
        }
    }

    public void pauseHuluaThread() {
        if (mHuluaThread != null) {
            mHuluaThread.pause();
        }
    }

    /**
     * Stops the engine before the thread, then clears the field so startHuluaThread can build a
     * fresh thread.
     */
    public void stopHuluaThread() {
        if (mHuluaThread != null) {
            mHuluaThread.stopEngine();
            mHuluaThread.stop();
            mHuluaThread = null;
        }
    }

    /**
     * Ignored if the thread was never started, failed to start or was stopped.
     */
    public void surfaceCreated(Surface surface) {
        if (mHuluaThread != null) {
            mHuluaThread.surfaceCreated(surface);
        }
    }

    public void surfaceDestroyed(Surface surface) {
        if (mHuluaThread != null) {
            mHuluaThread.surfaceDestroyed(surface);
        }
    }

    /**
     * forceCopy is passed unchanged into the configuration. Returns false when init or the version
     * queries throw HuluaException and true otherwise; the version log runs only after init
     * succeeds.
     */
    public boolean startHulua(Application context, boolean forceCopy) {

        Configuration.Builder builder = new Configuration.Builder();
        builder.setContext(context);
        builder.setBootstrapDir(HULUA_BOOTSTRAP_DIR);
        builder.setForceCopy(forceCopy);
        builder.setLicense(EFFECT_SDK_LICENSE);
        builder.setRuntimeBuiltinDir(HULUA_RUNTIME_BUILTIN_DIR);
        builder.setMessageListener(mHuluaMessageListener);
        try {
            Hulua.getInstance().init(builder.build());
            LogUtil.logInfo("Hulua version:" + Hulua.getInstance().getCurrentVersion() +
                    ", minVersion:" + Hulua.getInstance().getMinVersion());
            return true;
        } catch (HuluaException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static class Holder {
        public static HuluaManager sInstance = new HuluaManager();
    }
}
