/*
 * Holds the app's push channel as a process-wide singleton, created from the application object
 * when the class is first loaded. The constructor picks exactly one channel by ROM: Mi push on
 * MIUI, Umeng otherwise, and stores it in a map keyed by its class. init then starts each enabled
 * channel. The umeng and miPush accessors look the instance up by class and return null for the
 * channel that was not chosen.
 */
package com.peltelor.live2dlite.push;

import android.content.Context;
import android.util.ArrayMap;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.utils.RomBrandUtil;

import java.util.Map;

public class PushComponent {
    private static PushComponent sInstance = new PushComponent(PresentationApp.getInstance().getApplication());

    public static PushComponent inst() {
        return sInstance;
    }

    /**
     * Push starts once, in the main process, after the components: UMeng and Mi push run their
     * own services.
     */
    public static boolean isPushInitInAnyProcess() {
        return false;
    }

    /**
     * These flags are fixed constants, so callers get the same answer on every device.
     */
    public static boolean isMainProcessPushEnabled() {
        return true;
    }

    public static boolean isPushAllowed() {
        return true;
    }

    public PushComponent(Context con) {
        context = con;
        if (RomBrandUtil.isMiui()) {
            pushs.put(PushPlatform.getClaz(PushPlatform.MI_PUSH), PushPlatform.getIns(PushPlatform.MI_PUSH, true));
        } else {
            pushs.put(PushPlatform.getClaz(PushPlatform.U_MENG), PushPlatform.getIns(PushPlatform.U_MENG, true));
        }
    }

    /**************************内部类*********************************/
    public static class PushPlatform {
        public static final int U_MENG = 1;
        public static final int MI_PUSH = 2;

        /**
         * Maps a platform code to the class used as the map key; any other code throws
         * IllegalStateException, just as getIns does.
         */
        public static Class<? extends AbsPush> getClaz(int type) {
            switch (type) {
                case U_MENG:
                    return UMengPush.class;
                case MI_PUSH:
                    return MiPush.class;
                default:
                    throw new IllegalStateException("unknow push platform, push = " + type);
            }
        }

        /**
         * Each call builds a new instance, so only the one stored by the constructor is shared;
         * its enable flag decides whether init starts it.
         */
        public static AbsPush getIns(int type, boolean enable) {
            switch (type) {
                case U_MENG:
                    UMengPush uMengPush = UMengPush.getInstance();
                    uMengPush.setEnable(enable);
                    return uMengPush;
                case MI_PUSH:
                    MiPush miPush = MiPush.getInstance();
                    miPush.setEnable(enable);
                    return miPush;
                default:
                    throw new IllegalStateException("unknow push platform, push = " + type);
            }
        }
    }

    private Map<Class<? extends AbsPush>, AbsPush> pushs = new ArrayMap<>();
    private Context context;


    /**
     * This is the only place a channel's init is called; null or disabled entries are skipped.
     */
    public void init() {
        for (AbsPush push : pushs.values()) {
            if (push != null && push.isEnable()) {
                push.init();
            }
        }
    }

    public UMengPush umeng() {
        // The cast holds because each class key is stored only together with an instance of that
        // class.
        return (UMengPush) pushs.get(PushPlatform.getClaz(PushPlatform.U_MENG));
    }

    public MiPush miPush() {
        return (MiPush) pushs.get(PushPlatform.getClaz(PushPlatform.MI_PUSH));
    }

    public void umengRegister() {
        UMengPush uMengPush = umeng();
        if (uMengPush != null) {
            uMengPush.registerPushDeviceToken();
        }
    }

    /**
     * Forwards only to Umeng; on MIUI, umeng() is null and the call does nothing.
     */
    public void setDeviceToken(String token) {
        UMengPush uMengPush = umeng();
        if (uMengPush != null) {
            uMengPush.setDeviceToken(token);
        }
    }

    /**
     * Uses the same MIUI test as the constructor, so a true result means Mi push is the channel in
     * use.
     */
    public static boolean hasOwnPushCompany() {
        return RomBrandUtil.isMiui();
    }

    public static boolean notOwnPushCompany() {
        return !hasOwnPushCompany();
    }

}
