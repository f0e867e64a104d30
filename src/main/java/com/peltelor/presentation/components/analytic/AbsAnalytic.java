package com.peltelor.presentation.components.analytic;

import android.content.Context;

import androidx.collection.ArrayMap;

/**
 * Base for one analytics platform. AnalyticComponent holds one instance per platform and forwards
 * each call to every one of them.
 */
public abstract class AbsAnalytic {
    /**
     * Defaults to true. Only the page, lifecycle, release, error and init calls check this flag.
     * logEvent is called regardless of it.
     */
    public boolean isEnabled() {
        return true;
    };

    public abstract void logEvent(Context context, String module, String event, ArrayMap<String, String> data);

    public abstract void onPageStart(String pageName);

    public abstract void onPageEnd(String pageName);

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void release();

    public abstract void reportError(Throwable e);

    public abstract void init();
}
