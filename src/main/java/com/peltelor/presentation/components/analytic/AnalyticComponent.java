/*
 * Fans each analytics call out to a set of backends, here one UMeng and one Amplitude instance.
 * AnalyticTools builds a map from platform class to backend in its constructor, and every public
 * method of the component delegates to it. track turns the event and optional key/value pairs into
 * a property map, logs it locally and sends it to every non-null backend whatever its isEnabled
 * says. The page, resume, pause, error, release and init calls reach only backends whose isEnabled
 * returns true.
 */
package com.peltelor.presentation.components.analytic;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.components.AbsComponent;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.components.LLog;
import com.peltelor.presentation.utils.DateUtil;

import java.util.Map;

/**
 * Entry point for app analytics. onAttach(context) must run before track(), because track() sends
 * events with the stored context.
 */
public class AnalyticComponent extends AbsComponent {

    /**
     * Null until onAttach runs; events tracked before that are sent with a null context.
     */
    private Context context;

    /**
     * Built as the field is initialised, so both backends, and with them PresentationApp, must be
     * usable when the component is constructed.
     */
    AnalyticTools tools = new AnalyticTools();

    @Override
    public void onAttach(Context context) {
        this.context = context;
        // Forwards init to enabled backends; both shown backends leave init empty.
        tools.init();
    }

    public static class Platform {
        public static final String UMENG_TYPE = "uMeng";
        public static final String AMPLITUDE_TYPE = "amplitude";

        /**
         * Any unrecognised type throws; a null type makes the String switch throw
         * NullPointerException.
         */
        public static Class<? extends AbsAnalytic> getPlatformClass(String type) {
            switch (type) {
                case UMENG_TYPE:
                    return UMengAnalytic.class;
                case AMPLITUDE_TYPE:
                    return AmpliAnalytic.class;
                default:
                    throw new IllegalStateException("unknow type, type = " + type);
            }
        }

        /**
         * UMeng yields a new instance carrying the given flag on every call, while Amplitude
         * always returns its singleton and ignores enabled.
         */
        public static AbsAnalytic getAnalytic(String type, boolean enabled) {
            switch (type) {
                case UMENG_TYPE:
                    UMengAnalytic uMengAnalytic = UMengAnalytic.create();
                    uMengAnalytic.setEnabled(enabled);
                    return uMengAnalytic;
                case AMPLITUDE_TYPE:
                    return AmpliAnalytic.getInstance();
                default:
                    throw new IllegalStateException("unknow type, type = " + type);
            }
        }
    }

    private static class AnalyticTools {

        /**
         * Keyed by class, so each platform is held once; a second put for the same class replaces
         * the first.
         */
        private Map<Class<? extends AbsAnalytic>, AbsAnalytic> analytics = new ArrayMap<>();

        private AnalyticTools() {
            analytics.put(Platform.getPlatformClass(Platform.UMENG_TYPE), Platform.getAnalytic(Platform.UMENG_TYPE, true));
            analytics.put(Platform.getPlatformClass(Platform.AMPLITUDE_TYPE), Platform.getAnalytic(Platform.AMPLITUDE_TYPE, true));
        }

        public static AnalyticTools create() {
            return new AnalyticTools();
        }

        /**
         * A null list adds nothing; an odd count throws before anything is logged or sent.
         * Example: track("clickShare", "from", "home") produces {uid, time, isReal=0, from=home}.
         */
        public void logEvent(Context context, String module, String event, @Nullable String... list) {
            if (list != null) {
                if ((list.length % 2) != 0) {
                    throw new IllegalArgumentException("Data must be a valid list of key,value pairs");
                }
            }

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put(Events.UID, L.Companion.getUid());
            params.put(Events.TIME, DateUtil.getCurrentTime());
            //0表示是假数据
            params.put(Events.IS_REAL, "0");
            //透传参数
            if (list != null) {
                // The index advances twice per pass, first for the key then for the value, as Java
                // evaluates arguments left to right; a caller key of uid, time or isReal
                // overwrites the default.
                for (int i = 0; i < list.length; ) {
                    params.put(list[i++], list[i++]);
                }
            }

            LLog.log("AnalyticComponent", "[" + module + "]" + event + "," + params.toString());

            // No isEnabled check here, unlike the other fan-out methods.
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null) {
                    analytic.logEvent(context, module, event, params);
                }
            }
        }

        public void onPageStart(String pageName) {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.onPageStart(pageName);
                }
            }
        }

        public void onPageEnd(String pageName) {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.onPageEnd(pageName);
                }
            }
        }

        public void onResume(Context context) {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.onResume(context);
                }
            }
        }

        public void onPause(Context context) {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.onPause(context);
                }
            }
        }

        public void release() {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.release();
                }
            }
        }

        public void reportError(Throwable e) {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.reportError(e);
                }
            }
        }

        public void init() {
            for (AbsAnalytic analytic : analytics.values()) {
                if (analytic != null && analytic.isEnabled()) {
                    analytic.init();
                }
            }
        }
    }

    private static class Module {
        public static final String CORE = "core";
    }

    /**
     * With no extra arguments the varargs array is empty rather than null, so only the three
     * default properties are sent.
     */
    public void track(String event, String... list) {
        tools.logEvent(context, Module.CORE, event, list);
    }

    public void onPageStart(String pageName) {
        tools.onPageStart(pageName);
    }

    public void onPageEnd(String pageName) {
        tools.onPageEnd(pageName);
    }

    public void onResume(Context context) {
        tools.onResume(context);
    }

    public void onPause(Context context) {
        tools.onPause(context);
    }

    public void reportError(Throwable e) {
        tools.reportError(e);
    }

    @Override
    public void release() {
        tools.release();
    }

    /**
     * The application argument is not stored or used.
     */
    public AnalyticComponent(@NonNull Application application) {

    }

    public static AnalyticComponent create() {
        return new AnalyticComponent(PresentationApp.getInstance().getApplication());
    }

    /**
     * Returns the same Amplitude singleton the tools map already holds, so calling updateUserId on
     * it affects tracked events.
     */
    public AmpliAnalytic getAmplitude() {
        return (AmpliAnalytic) Platform.getAnalytic(Platform.AMPLITUDE_TYPE, true);
    }
}
