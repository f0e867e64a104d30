package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Cordova's activity logic (config.xml, plugins, the web view and its lifecycle) as a helper, so that
 * an activity with a base class of its own can host Cordova. The activity forwards its lifecycle
 * calls here, supplies the web view through {@link OnCordovaAnchor#makeWebView()} and hears the
 * plugin manager's messages (e.g. "onPageFinished" with the URL) through
 * {@link OnCordovaAnchor#onMessage(String, Object)}.
 */
public class CordovaHelper {
    private static final String TAG = "CordovaHelper";

    /** What the hosting activity provides. */
    public interface OnCordovaAnchor {
        CordovaWebView makeWebView();

        Object onMessage(String id, Object data);
    }

    private final AppCompatActivity activity;
    private OnCordovaAnchor anchor;
    private CordovaWebView appView;
    private CordovaPreferences preferences;
    private ArrayList<PluginEntry> pluginEntries;
    private boolean keepRunning = true;
    private boolean immersiveMode;
    public CordovaInterfaceImpl cordovaInterface;

    public CordovaHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setAnchor(OnCordovaAnchor anchor) {
        this.anchor = anchor;
    }

    /** Reads res/xml/config.xml (preferences, the launch extras, the plugins) and makes Cordova's interface. */
    public void onCreate(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(activity.getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        immersiveMode = preferences.getBoolean("Fullscreen", false);
        cordovaInterface = new CordovaInterfaceImpl(activity) {
            @Override
            public Object onMessage(String id, Object data) {
                return anchor != null ? anchor.onMessage(id, data) : super.onMessage(id, data);
            }
        };
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /** Takes the anchor's web view and starts its plugins. */
    public void init() {
        appView = anchor != null ? anchor.makeWebView() : makeWebView();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    /** The default web view: the engine config.xml names (the system WebView unless set). */
    public CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences));
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    public boolean isImmersiveMode() {
        return immersiveMode;
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
    }

    public void onPause() {
        if (appView != null) {
            // JS timers keep running while a plugin waits for an activity result.
            appView.handlePause(keepRunning || cordovaInterface.activityResultCallback != null);
        }
    }

    public void onNewIntent(Intent intent) {
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    public void onResume() {
        if (appView == null) {
            return;
        }
        activity.getWindow().getDecorView().requestFocus();
        appView.handleResume(keepRunning);
    }

    public void onStop() {
        if (appView != null) {
            appView.handleStop();
        }
    }

    public void onStart() {
        if (appView != null) {
            appView.handleStart();
        }
    }

    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && immersiveMode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Records the request code before the activity starts the intent, so the result finds its plugin. */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        cordovaInterface.setActivityResultRequestCode(requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }
}
