/*
 * Reports events, page timing, activity resume and pause, and errors to UMeng's MobclickAgent.
 * Instances come only from create, with the application context, which reportError uses, while
 * logEvent, onResume and onPause take the caller's context. The enabled flag starts false until
 * setEnabled is called, and it gates every call except logEvent in AnalyticComponent.
 */
package com.peltelor.presentation.components.analytic;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.peltelor.presentation.PresentationApp;
import com.umeng.analytics.MobclickAgent;

public class UMengAnalytic extends AbsAnalytic {
    private static final String TAG = "UMengAnalytic";

    private Context context;
    private boolean enabled;

    private UMengAnalytic(Context context) {
        this.context = context;
        // Turns off UMeng's automatic activity duration tracking, so pages are counted only
        // through onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }

    protected static UMengAnalytic create() {
        return new UMengAnalytic(PresentationApp.getInstance().getApplication());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void logEvent(Context context, String module, String event, ArrayMap<String, String> params) {
        // A null map is replaced with an empty one, so UMeng never receives null properties.
        MobclickAgent.onEvent(context, event, (params == null) ? new ArrayMap<String, String>() : params);
    }

    @Override
    public void init() {

    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void release() {

    }

    @Override
    public void reportError(Throwable e) {
        MobclickAgent.reportError(context, e);
    }
}
