/*
 * Process-wide entry point to the engine. It loads the native libraries, and in init sets up
 * configuration, message handling, sound and state. Playback and effect calls go on to
 * StateManager or JniHelper, and destroy tears everything down. The initialized flag gates
 * processMessages and setIntercepted and is set only at the end of a successful init, so a failed
 * init leaves it false and can be retried. init must come before the StateManager calls and
 * getSoundService.
 */
package com.mivino.hulua;

import android.os.Handler;

import com.mivino.hulua.DeviceBridge.TextBridge;
import com.mivino.hulua.Message.EngineMessageProcessor;
import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageId;
import com.mivino.hulua.Message.InternalMessageListener;
import com.mivino.hulua.Setting.PrefUtil;
import com.mivino.hulua.Sound.SoundService;
import com.mivino.hulua.Surface.HuluaInterceptor;
import com.mivino.hulua.Surface.Intercepted;

import java.lang.ref.WeakReference;

public class Hulua {

    static {
        // Runs once when the class is initialized. A load failure does not throw here; init
        // reports it through isLoaded().
        NativeLibraryLoader.loadLibraries();
    }

    private static final String BOOTSTRAP_TAG = "HuluaBootstrap";

    private Configuration configuration;

    private StateManager stateManager;

    private SoundService soundService;

    private EngineMessageProcessor messageProcessor;

    /**
     * Created once and reused across init calls; init hands it the current configuration each
     * time.
     */
    private BuiltInPackageManager builtInPackageManager = new BuiltInPackageManager();

    /**
     * Does nothing before init completes or after destroy().
     */
    void processMessages() {
        if (!initialized) {
            LogUtil.logInfo("No inited, can not schedule message process");
            return;
        }
        messageProcessor.schedule();
    }

    /**
     * Weak so that Hulua does not keep the intercepted object alive. get() returns null once that
     * object is collected, which the null checks below handle.
     */
    private WeakReference<Intercepted> interceptedRef = new WeakReference<Intercepted>(null);

    public static Hulua getInstance() {
        return HuluaHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this holder class and it is
     * initialized.
     */
    private static class HuluaHolder {
        static Hulua INSTANCE = new Hulua();
    }

    /**
     * InternalMessageListener is used internal, pls dont use it
     */
    private InternalMessageListener internalListener;

    private Hulua() {

    }

    /**
     * Volatile so that threads other than the one running init or destroy see the current value.
     */
    private volatile boolean initialized = false;

    public Live2DManager getLive2DManager() {
        return live2DManager;
    }

    public int getCurrentVersion() {
        return VersionManager.getInstance().getVersion();
    }

    public int getMinVersion() {
        return VersionManager.getInstance().getMinVersion();
    }

    public void setIntercepted(Intercepted intercepted) throws HuluaException {
        if (!initialized) {
            throw new HuluaException(HuluaExceptionType.NOT_INIT);
        }
        // The previous target loses its interceptor and the native touch flow is ended first, so
        // only the newest target routes touches.
        Intercepted last = interceptedRef.get();
        if (last != null) {
            last.setInterceptor(null);
            JniHelper.terminateTouchEventFlow();
        }
        if (intercepted != null) {
            intercepted.setInterceptor(new HuluaInterceptor());
        } else {
            LogUtil.logInfo("Note: Intercept null ...");
        }
        interceptedRef = new WeakReference<Intercepted>(intercepted);
    }

    /**
     * Returns at once when already initialized, so a different config is ignored until destroy
     * runs.
     */
    public void init(Configuration config) throws HuluaException {
        if (initialized) {
            return;
        }

        if(!NativeLibraryLoader.isLoaded()) {
            throw new HuluaException(HuluaExceptionType.NATIVE_LIB_LOAD_ERROR, "native library load fail !!!");
        }

        if (config == null) {
            throw new HuluaException(HuluaExceptionType.INVALID_CONFIGURATION, "configuration is null !!!");
        }

        // validate runs before any field is assigned, so a rejected config leaves the previous
        // configuration in place.
        config.validate();
        TextBridge.getInstance().init(config.context);
        PrefUtil.init(config.context);

        configuration = config;

        builtInPackageManager.setConfiguration(configuration);

        internalListener = new InternalMessageListener();
        internalListener.setListener(configuration.messageListener);
        messageProcessor = new EngineMessageProcessor(internalListener);
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        messageProcessor.setHandler(new Handler());


        // copy builtIn package if needed
        builtInPackageManager.copyBuiltinPackage();

        // Created only after the package copy, so a copy failure throws before any sound resource
        // exists. If native init fails, it is released before the exception is thrown.
        soundService = new SoundService(config.context);

        boolean ok = JniHelper.nativeInitHulua(
                configuration.context,
                configuration.bootstrapDir,
                BOOTSTRAP_TAG,
                configuration.effectLicense
        );

        if (!ok) {
            soundService.release();
            throw new HuluaException(HuluaExceptionType.ENGINE_INIT_ERROR, "Hulua Engine init fail !!!");
        }

        stateManager = new StateManager();
        stateManager.init();
        VersionManager.getInstance().saveVersion();

        // Set last, so processMessages and setIntercepted stay disabled unless every earlier step
        // succeeded.
        initialized = true;
    }

    /**
     * This and the other StateManager calls need a successful init, because stateManager stays
     * null until then.
     */
    public void resetState() {
        setPaused(false);
    }

    public void setPaused(boolean pause) {
        stateManager.setPaused(pause);
    }

    public void setPausedWithDefault(boolean pause) {
        setPausedWithOptions(pause, false);
    }

    public void setPausedWithOptions(boolean pause, boolean replaceAll) {
        stateManager.setPausedWithOptions(pause, replaceAll);
    }

    public void playScript(String scriptName) {
        playScriptWithOption(scriptName, false);
    }

    public void playScriptWithOption(String scriptName, boolean replaceAll) {
        stateManager.playScript(scriptName, replaceAll);
    }

    public void stopScript(String scriptName) {
        stopScriptWithOption(scriptName, false);
    }

    public void stopScriptWithOption(String scriptName, boolean replaceAll) {
        stateManager.stopScript(scriptName, replaceAll);
    }

    public void resumeScript(String sceneName) {
        resumeScriptWithOption(sceneName, false);
    }

    public void resumeScriptWithOption(String sceneName, boolean replaceAll) {
        stateManager.resumeScript(sceneName, replaceAll);
    }

    /**
     * Forwards straight to native code without checking initialized; the default form passes false
     * for immediately.
     */
    public void activateEffectDefault(String name, boolean flag) {
        activateEffect(name, flag, false);
    }

    public void activateEffect(String name, boolean flag, boolean immediately) {
        JniHelper.activeEffect(name, flag, immediately);
    }


    public void resetScriptOne() {
        resetScriptOneWithOption(false);
    }

    /**
     * Each resetScript variant passes a fixed id of 1, 2 or 3 to the same native call, and the
     * forms without options pass false.
     */
    public void resetScriptOneWithOption(boolean flag) {
        JniHelper.resetScript(1L, flag);
    }

    public void resetScriptTwo() {
        resetScriptTwoWithOption(false);
    }

    public void resetScriptTwoWithOption(boolean flag) {
        JniHelper.resetScript(2L, flag);
    }

    public void resetScriptThree() {
        resetScriptThreeWithOption(false);
    }

    public void resetScriptThreeWithOption(boolean flag) {
        JniHelper.resetScript(3L, flag);
    }

    public void activateService(int service, boolean flag) {
        activateServiceWithOptions(service, flag, false);
    }

    public void activateServiceWithOptions(int service, boolean flag, boolean immediately) {
        JniHelper.activeService(service, flag, immediately);
    }

    private Live2DManager live2DManager = new Live2DManager();

    public SoundService getSoundService() {
        return soundService;
    }

    /**
     * The filler pushes id as a 64-bit int, then type as a 32-bit int, then value as a string,
     * under MESSAGE_ID_202.
     */
    public void postMessage(final long id, final int type, final String value) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_202, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage message) {
                message.pushInt64(id);
                message.pushInt32(type);
                message.pushString(value);
            }
        });
    }

    /**
     * Carries the whole JSON text as one string field under MESSAGE_ID_210; nothing here parses
     * it.
     */
    public void postTextMessage(final String json) {
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_210, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage message) {
                message.pushString(json);
            }
        });
    }

    /**
     * Message processing is stopped and the client listener cleared before native teardown, so no
     * callbacks reach the client during or after it. Configuration and stateManager are kept, and
     * init can run again.
     */
    public void destroy() {
        // initialized is cleared first, so processMessages and setIntercepted refuse work while
        // teardown runs.
        if (initialized) {
            initialized = false;
            Intercepted last = interceptedRef.get();
            if (last != null) {
                last.setInterceptor(null);
            }
            interceptedRef.clear();
            messageProcessor.stop();
            internalListener.setListener(null);

            internalListener = null;
            messageProcessor = null;
            JniHelper.nativeDestroyHulua();
            TextBridge.getInstance().Destroy();

            soundService.release();
            // The manager is reset rather than replaced, so a reference returned by
            // getLive2DManager stays the same object after destroy and a later init.
            live2DManager.reset();
        }
    }

}
