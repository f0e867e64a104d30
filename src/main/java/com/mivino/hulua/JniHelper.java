/*
 * Bridges Java and the native engine in both directions. The @Keep static callbacks are methods
 * that native code looks up by name and invokes. They drain queued messages and load, unload and
 * play sounds, all through the Hulua.getInstance() singleton and its sound service. The native
 * declarations are what Java calls to start and stop the engine, read its versions, switch
 * services and effects on or off, forward touch input and reset a script.
 */
package com.mivino.hulua;

import android.content.Context;

import androidx.annotation.Keep;

public class JniHelper {

    // ---------------------------------------------------------------------
    // NATIVE CALLING JAVA
    // ---------------------------------------------------------------------

    @Keep
    public static void JniCallbackScheduleMessageProcess() {
        // Native code calls this to have Java run the pending message queue.
        Hulua.getInstance().processMessages();
    }

    @Keep
    public static int JniCallbackCreateSound(final String resLoc) {
        // Whatever id loadSound returns for the resource location is what native code later passes
        // to destroy and play.
        return Hulua.getInstance().getSoundService().loadSound(resLoc);
    }

    @Keep
    public static void JniCallbackDestroySound(int sound) {
        Hulua.getInstance().getSoundService().unloadSound(sound);
    }

    /**
     * Worked volumes: gain 0.8 with pan 0.5 gives left 0.8*min(1, 0.5) = 0.4 and right 0.8*min(1,
     * 1.5) = 0.8. Pan 0 gives 0.8 on both sides, and pan -1 gives right 0.
     */
    @Keep
    public static int JniCallbackPlaySound(int sound, float pitch,
                                           float pan, int priority, boolean paused, float gain) {
        // The parameter order here must match the signature native code uses when it calls this
        // method.
        // pan -1..1 and gain make the left and right volumes, pitch is the rate; a paused start is
        // played and paused at once.
        int stream = Hulua.getInstance().getSoundService().playSoundWithOptions(sound, gain * Math.min(1f, 1f - pan), gain * Math.min(1f, 1f + pan), priority, false, pitch);
        if (paused) Hulua.getInstance().getSoundService().pauseSound(stream);
        // The stream id goes back to native code unchanged, whether or not it was paused.
        return stream;
    }

    // ---------------------------------------------------------------------
    // JAVA CALLING NATIVE
    // ---------------------------------------------------------------------

    public static native boolean nativeInitHulua(Context context, String bootstrapDir, String bootstrapTag, String effectLicense);

    public static native boolean nativeDestroyHulua();

    /**
     * VersionManager reads this and saves it to preferences.
     */
    public static native int getVersion();

    public static native int getMinVersion();

    public static native void activeService(int service, boolean active, boolean isFromInternal);

    public static native void activeEffect(String effectPath, boolean active, boolean isFromInternal);

    public static native void sendTouchEvent(int width, int height, int phase, int pointerId, float x, float y);

    /**
     * One call carries all pointers: pointerCount says how many pointers' values are packed into
     * packedValues.
     */
    public static native void sendTouchEventArray(int width, int height, int phase, int pointerCount, float[] packedValues);

    public static native void terminateTouchEventFlow();

    public static native void resetScript(long script, boolean report);
}
