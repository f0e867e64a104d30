package com.mivino.hulua.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the Hulua engine (stubs/hulua-engine, libHuluaEngine): shows what the
 * app gave the engine. Not part of the engine's own API.
 */
public final class HuluaEngineStub {

    private HuluaEngineStub() {
    }

    /**
     * The messages the app sent, oldest first, each with its id set and read from its first field.
     * They stay the engine's: read them before clearSent.
     */
    public static List<HuluaMessage> sentMessages() {
        List<HuluaMessage> ret = new ArrayList<>();
        for (long handle : nativeSentMessages()) {
            HuluaMessage message = new HuluaMessage();
            message.setHandle(handle);
            message.setMessageId(message.popMessageId());
            ret.add(message);
        }
        return ret;
    }

    public static void clearSent() {
        nativeClearSent();
    }

    /**
     * The ids of the surfaces the running engine thread holds.
     */
    public static int[] surfaceIds() {
        return nativeSurfaceIds();
    }

    private static native long[] nativeSentMessages();

    private static native void nativeClearSent();

    private static native int[] nativeSurfaceIds();
}
