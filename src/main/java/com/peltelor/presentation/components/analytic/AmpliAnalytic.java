/*
 * Sends analytics events to Amplitude through the library's shared client, which the constructor
 * sets up once with the application, an API key, the device id and foreground tracking, then tags
 * with the channel and device id as user properties. logEvent turns the property map into JSON and
 * forwards only the event name and that JSON. The page, lifecycle, release, error and init hooks
 * do nothing here, and isEnabled keeps the base class's true. updateUserId has to be called again
 * whenever login state changes so Amplitude's user id follows it.
 */
package com.peltelor.presentation.components.analytic;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.amplitude.api.Amplitude;
import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.components.L;
import com.peltelor.presentation.utils.DeviceUtils;
import com.peltelor.presentation.utils.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class AmpliAnalytic extends AbsAnalytic {
    /**
     * Created eagerly when the class loads. PresentationApp must therefore be
     * ready before the first reference to AmpliAnalytic.
     */
    private static AmpliAnalytic instance = new AmpliAnalytic();

    public static AmpliAnalytic getInstance() {
        return instance;
    }

    /**
     * Each construction runs initialize and setUserProperties again on the same shared Amplitude
     * client.
     */
    public AmpliAnalytic() {
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("channel",
                    DeviceUtils.getChannel());
            userProperties.put("did", L.Companion.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance()
                .initialize(PresentationApp.getInstance().getApplication(), "YOUR_AMPLITUDE_API_KEY")
                .setDeviceId(L.Companion.getDeviceId())
                .enableForegroundTracking(PresentationApp.getInstance().getApplication());
        Amplitude.getInstance().setUserProperties(userProperties);
    }

    public void updateUserId() {
        if (L.Companion.isLoggedIn()) {
            Amplitude.getInstance().setUserId(L.Companion.getUid());
        } else {
            // A null user id clears the id Amplitude holds, so later events are no longer tied to
            // the last logged-in user.
            Amplitude.getInstance().setUserId(null);
        }
    }

    @Override
    public void logEvent(Context context, String module, String event, ArrayMap<String, String> data) {
        // The context and module arguments are not used; only the event name and the converted map
        // reach Amplitude.
        Amplitude.getInstance().logEvent(event, Json.toJsonObject(data));
    }

    @Override
    public void init() {

    }

    @Override
    public void onPageStart(String pageName) {

    }

    @Override
    public void onPageEnd(String pageName) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void release() {

    }

    @Override
    public void reportError(Throwable e) {

    }
}
